/*
 * TaskHandler reads path and listener and calls toBytes for the upload. name goes to the listener.
 * Subclasses decide how content becomes bytes.
 */
package com.task.queue

/**
 * An upload for the storage server: the object's path, a name for logs and the listener told how
 * it went. The content is set before the task is submitted to TaskHandler.
 */
abstract class Task<T : Any>(val path: String, val name: String, val listener: TaskListener?) {
    var content: T? = null

    abstract fun toBytes(): ByteArray
}

class ByteTask(path: String, name: String, listener: TaskListener?) : Task<ByteArray>(path, name, listener) {
    /**
     * Unset content uploads zero bytes instead of failing.
     */
    override fun toBytes(): ByteArray = content ?: ByteArray(0)
}

/** Told on the upload thread; both default to doing nothing. */
interface TaskListener {
    /**
     * Both callbacks get the task's name and the task itself.
     */
    fun onSuccess(taskName: String?, task: Task<out Any>?) {}

    fun onFailed(taskName: String?, task: Task<out Any>?, exception: Exception?) {}
}
