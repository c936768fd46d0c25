/*
 * Starts downloads through one shared manager that keeps at most one task per url. A call either
 * reports an existing file at once, adds the listener to a task already in the map, or starts an
 * OkDownloadTask wrapped so its map entry is dropped when the task finishes or fails.
 */
package com.galtevik.scanner.function.download2

class DownloadManager private constructor(){

    companion object {
        /**
         * Keyed by url; an entry lives from enqueue until the wrapper sees onFinished or onError.
         */
        private val taskMap = HashMap<String,TransferTask>()
        val instance: DownloadManager
            get() = SingletonHolder.manager
    }

    private object SingletonHolder {
        val manager = DownloadManager()
    }

    fun enqueue(taskInfo: DownloadTaskInfo, listener: TransferListener?=null, force:Boolean=false) {
        val task = taskMap[taskInfo.url]
        if (task == null) {
            // Without force, a file already at the target path counts as done: the listener gets
            // onSuccess then onFinished, and no task or map entry is made.
            if (!force && taskInfo.exists) {
                listener?.onSuccess(taskInfo)
                listener?.onFinished(taskInfo)
            } else {
                val downloadTask = OkDownloadTask(taskInfo, DownloadListenerWrapper(listener, taskInfo))
                taskMap[taskInfo.url] = downloadTask
                downloadTask.start()
            }
        } else {
            // For a url already in the map, taskInfo and force are ignored.
            listener?.let { task.attachListener(it) }
        }
    }

    class DownloadListenerWrapper(private val listener : TransferListener?,private val taskInfo: DownloadTaskInfo): TransferListener {
        override fun onStart() {
            listener?.onStart()
        }

        override fun onProgress(currentOffset: Long) {
            listener?.onProgress(currentOffset)
        }

        override fun onRangeProgress(currentOffset: Long, total: Long) {
            listener?.onRangeProgress(currentOffset, total)
        }

        override fun onSuccess(taskInfo: DownloadTaskInfo) {
            listener?.onSuccess(taskInfo)
        }

        override fun onFinished(taskInfo: DownloadTaskInfo) {
            listener?.onFinished(taskInfo)
            taskMap.remove(taskInfo.url)
        }

        override fun onError(e: Exception) {
            listener?.onError(e)
            taskMap.remove(taskInfo.url)
        }

    }
}
