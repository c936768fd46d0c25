/*
 * Starts file downloads through DownloadManager and wraps the caller's TransferListener so it can
 * be null. downloadUrl trims the URL, checks that the download library can be used, builds a file
 * name from the URL, and saves into a storage directory chosen once. Its wrapper also logs range
 * progress and completion. downloadFile only rejects an empty URL and uses the caller's directory
 * and name, with a wrapper that forwards calls without logging. Both report early failures through
 * onError and return null, and otherwise return the task they enqueued.
 */
package com.galtevik.scanner.function.download

import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.StorageUtils
import com.android.absbase.utils.StringConverter
import com.liulishuo.okdownload.OkDownload
import com.galtevik.scanner.function.download2.DownloadManager
import com.galtevik.scanner.function.download2.DownloadTaskInfo
import com.galtevik.scanner.function.download2.TransferListener

object DownloadHelper {
    private val TAG = DownloadHelper::class.java.name
    /**
     * Resolved once, when the object is first used, and reused for every downloadUrl call.
     */
    private val downloadDir = StorageUtils.getDirPath(AppContext.getAppContext(), "", true)

    /**
     * Forwards each callback to the optional listener, and also writes range progress and the
     * finished file path to the log.
     */
    private class LoggingListener(
        private val listener: TransferListener?
    ) : TransferListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(progress: Long) {
            listener?.onProgress(progress)
        }

        override fun onRangeProgress(current: Long, total: Long) {
            Logger.log(TAG, "download progress: $current / $total")
            listener?.onRangeProgress(current, total)
        }

        override fun onSuccess(item: DownloadTaskInfo) {
            listener?.onSuccess(item)
        }

        override fun onFinished(item: DownloadTaskInfo) {
            Logger.log(TAG, "download completed: ${item.filePath}")
            listener?.onFinished(item)
        }

        override fun onError(e: Exception) {
            listener?.onError(e)
        }
    }

    /**
     * Debuggable builds rethrow the exception so the failure shows up at once, while other builds
     * return false and let downloadUrl report the error through the listener.
     */
    private fun isContextReady(): Boolean {
        return try {
            // Throws while the download library cannot be used yet.
            OkDownload.with()
            true
        } catch (e: Exception) {
            if (DebugUtils.isDebuggable()) throw e
            false
        }
    }

    fun downloadUrl(url: String, listener: TransferListener? = null): DownloadTaskInfo? {
        // Trimming first means a URL made only of whitespace is rejected like an empty one.
        val targetUrl = url.trim()
        if (targetUrl.isEmpty()) {
            listener?.onError(Exception("url is null"))
            return null
        }
        if (!isContextReady()) {
            listener?.onError(Exception("OkDownloadProvider.context == null"))
            return null
        }
        // When no file name can be built from the URL, the current time in milliseconds is used
        // instead.
        val fileName = StringConverter.toFileName(targetUrl) ?: System.currentTimeMillis().toString()
        val taskItem = DownloadTaskInfo(targetUrl, downloadDir, fileName)
        DownloadManager.instance.enqueue(taskItem, LoggingListener(listener))
        return taskItem
    }


    /**
     * Unlike downloadUrl, this does not trim the URL or check that the download library is ready,
     * and it passes false as the third enqueue argument.
     */
    fun downloadFile(url: String, fileName: String, dir: String, listener: TransferListener?): DownloadTaskInfo? {
        if(url.isEmpty()){
            listener?.onError(IllegalArgumentException("url is null"))
            return null
        }
        val taskItem = DownloadTaskInfo(url, dir, fileName)
        DownloadManager.instance.enqueue(taskItem, ForwardingListener(listener), false)
        return taskItem
    }

    /**
     * Passes every callback straight to the optional listener without logging, and ignores the
     * callbacks when the listener is null.
     */
    private class ForwardingListener(
        private val listener: TransferListener?
    ) : TransferListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(progress: Long) {
            listener?.onProgress(progress)
        }

        override fun onRangeProgress(current: Long, total: Long) {
            listener?.onRangeProgress(current, total)
        }

        override fun onSuccess(item: DownloadTaskInfo) {
            listener?.onSuccess(item)
        }

        override fun onFinished(item: DownloadTaskInfo) {
            listener?.onFinished(item)
        }

        override fun onError(e: Exception) {
            listener?.onError(e)
        }
    }
}
