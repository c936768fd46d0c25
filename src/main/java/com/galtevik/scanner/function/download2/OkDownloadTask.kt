/*
 * Runs one download through the okdownload library and passes its events on to every attached
 * TransferListener. The library task and its listener are built only on the first start, and state
 * moves to running there, then to done, error or paused when the library reports the end. The
 * constructor's callback is the first listener, and attachListener adds more while the download
 * runs.
 */
package com.galtevik.scanner.function.download2

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.galtevik.scanner.function.download2.TransferTask.TransferState.INSTANCE as TransferState
import java.util.concurrent.ConcurrentLinkedQueue

class OkDownloadTask(val taskInfo: DownloadTaskInfo, private val callback: TransferListener?) : TransferTask {

    companion object {
        private val TAG = OkDownloadTask::class.java.simpleName
    }

    private var downloadTask: DownloadTask? = null
    private var downloadListener: DownloadListener? = null

    /**
     * A concurrent queue lets attachListener add entries while library callbacks iterate over it,
     * without a ConcurrentModificationException.
     */
    private val callbacks = ConcurrentLinkedQueue<TransferListener>()

    var state = TransferState.stateNone; private set

    init {
        callback?.let { callbacks.add(it) }
    }

    private fun initTask() {
        downloadListener = object : DownloadListener1() {

            override fun taskStart(
                task: DownloadTask,
                model: Listener1Assist.Listener1Model
            ) {
                callbacks.forEach {
                    it.onStart()
                }
            }

            override fun connected(
                task: DownloadTask,
                taskId: Int,
                currentOffset: Long,
                totalLength: Long
            ) {
                callbacks.forEach {
                    it.onProgress(totalLength)
                }
            }

            override fun progress(
                task: DownloadTask,
                currentOffset: Long,
                total: Long
            ) {
                callbacks.forEach {
                    it.onRangeProgress(currentOffset, total)
                }
            }

            override fun taskEnd(
                task: DownloadTask,
                cause: EndCause,
                realCause: Exception?,
                model: Listener1Assist.Listener1Model
            ) {
                // Each listener gets onSuccess then onFinished in turn, before state becomes
                // stateDone.
                if (cause == EndCause.COMPLETED){
                    callbacks.forEach {
                        it.onSuccess(taskInfo)
                        it.onFinished(taskInfo)
                    }
                    state = TransferState.stateDone
                }

                // Errors and cancels both arrive as onError, with a placeholder exception when the
                // library gives no cause, and neither sends onFinished.
                if (cause == EndCause.ERROR) {
                    callbacks.forEach {
                        it.onError(realCause ?: Exception("unknown"))
                    }
                    state = TransferState.stateError
                }
                if (cause == EndCause.CANCELED) {
                    state = TransferState.statePaused
                    callbacks.forEach {
                        it.onError(realCause ?: Exception("canceled"))
                    }
                }
            }

            override fun retry(
                task: DownloadTask,
                cause: ResumeFailedCause
            ) {
            }
        }

        // Progress callbacks come at most every 100 ms, and setPassIfAlreadyCompleted(false) makes
        // a finished file download again instead of being skipped.
        downloadTask = DownloadTask.Builder(taskInfo.url,taskInfo.dir,taskInfo.fileName)
            .setFilename(taskInfo.fileName)
            .setMinIntervalMillisCallbackProcess(100)
            .setPassIfAlreadyCompleted(false)
            .build()

    }

    override fun start() {
        if (downloadTask == null) {
            initTask()
        }

        // Only a running task is not enqueued again; one that is done, failed or paused is
        // enqueued anew with the same listener.
        if (state != TransferState.stateRunning) {
            downloadTask?.enqueue(downloadListener)
            state = TransferState.stateRunning
        }
    }

    override fun attachListener(listener: TransferListener) {
        // The contains check keeps a listener attached twice from being called twice per event.
        if (!callbacks.contains(listener))
            callbacks.add(listener)
    }

}
