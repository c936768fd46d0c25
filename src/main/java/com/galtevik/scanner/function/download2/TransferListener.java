package com.galtevik.scanner.function.download2;

/**
 * Callbacks for one transfer; onSuccess and onFinished receive the task info, and onError receives
 * the exception that stopped it.
 */
public interface TransferListener {

    /**
     * 数据开始传递
     */
     void onStart();

    /**
     * 数据传递<p>
     *
     * @param bytesWritten 读写的字节数
     */
     void onProgress(long bytesWritten);

    /**
     * 范围数据传递中<p>
     *
     * @param startPosition 开始位置
     * @param endPosition   结束位置
     */
     void onRangeProgress(long startPosition, long endPosition);

    /**
     * 数据完成<p>
     */
     void onSuccess(DownloadTaskInfo task);

    /**
     * 数据传递出错
     */
     void onError(Exception error);

    /**
     * 传输操作停止
     *
     */
     void onFinished(DownloadTaskInfo mTask);
}
