/*
 * Moves statistics entries from callers to the server on its own HandlerThread, so flushCache and
 * sendEntry run one at a time on that looper. enqueue hands each entry to sendEntry, which either
 * uploads it or stores it in StatisticsDao. scheduleFlush starts periodic flushes. Each flush
 * merges stored entries by key into batches, marks the batches for upload, queues them again and
 * deletes the stored rows. UploadCallback writes failed uploads back to the store.
 */
package com.n.statistics.internal

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.android.absbase.utils.Prefs
import com.server.request.ServerRequest
import com.n.statistics.internal.store.StatisticsDao
import com.sdk.statistics.util.Logger

/**
 * 1, 保存并批量上传延时类统计
 *
 * 2, 为所有统计定时上传,
 *
 * 3, 将needsUpload的统计立即上传
 *
 * 4, 每次合并上传的数据项最多100条
 */
@Suppress("ReplacePutWithAssignment")
class ActionDispatcher : Handler.Callback {
    private val thread = HandlerThread(ActionDispatcher::class.java.name)
            .apply { start() }
    private val handler: Handler

    /**
     * Null means the 4-hour default; whatever value is set, flushCache clamps it to between 5
     * minutes and 3 days.
     */
    private var intervalMillis: Long? = null

    constructor(intervalMillis: Long? = null) {
        this.intervalMillis = intervalMillis
        handler = Handler(thread.looper, this)
    }

    /**
     * intervalMillis最短5分钟, 最长3天
     */
    fun setIntervalMillis(intervalMillis: Long?) {
        this.intervalMillis = intervalMillis
    }

    /**
     * Each call starts its own chain of flushes, since every FlushCache run posts another delayed
     * FlushCache.
     */
    fun scheduleFlush() {
        Message.obtain(handler, MessageWhat.FlushCache).sendToTarget()
    }

    fun enqueue(actionEntry: ActionEntry) {
        Message.obtain(handler, MessageWhat.SendEntry, actionEntry).sendToTarget()
    }

    /**
     * Example: with the default 4 h interval and the last flush 1 h ago, reminder is 3 h and
     * nothing is flushed. With the last flush 5 h ago, shouldFlush is set and the next run is
     * scheduled 4 h later.
     */
    private fun flushCache() {
        val min = 5 * 60 * 1000L
        val max = 3 * 24 * 60 * 60 * 1000L
        val minutes = Math.min(Math.max(intervalMillis ?: 4 * 60 * 60 * 1000L, min), max)
        val prefs = Prefs.getInstance(StatsManager.getTag())
        val lastConfigRequestTime = prefs.getLong("lastCRT_sdfsf", 0L)
        val now = System.currentTimeMillis()

        var shouldFlush = false
        var reminder = if (now - lastConfigRequestTime < minutes) minutes - (now - lastConfigRequestTime)
        else {
            shouldFlush = true
            minutes
        }

        if (reminder >= 0) {
            // 安排下一次批量处理
            handler.sendMessageDelayed(Message.obtain(handler, MessageWhat.FlushCache), reminder)
        }
        if (!shouldFlush) return

        val allEntries: ArrayList<ActionEntry>? = StatisticsDao.queryAll()
        if (!allEntries.isNullOrEmpty()) {
            // These are the ids of rows loaded from storage; rows without an uploadId are merged
            // but not deleted.
            val entriesToRemove = ArrayList<Int>()
            allEntries.forEach {
                var c: Int? = it.uploadId
                if (c == null) return@forEach
                entriesToRemove.add(c)
            }

            // countMap holds, for each key, the index of the batch being filled; mergedMap holds
            // batches under key_index. An entry that would push a batch past 100 data items opens
            // key_(index+1) with a copy of itself, so a single entry of more than 100 items still
            // forms one batch.
            val countMap = HashMap<String, Int>()
            val mergedMap = HashMap<String, ActionEntry>()
            allEntries.forEach {
                val k = it.key
                val i = countMap.getOrPut(k, { 0 })
                val p = mergedMap[k + "_" + i]

                if (p != null) {
                    if (p.dataCount + it.dataCount > 100) {
                        countMap[k] = i + 1

                        val k2 = k + "_" + (i + 1)
                        if (mergedMap[k2] == null) mergedMap[k2] = it.copy()
                    } else p.merge(it)
                } else {
                    mergedMap[k + "_" + i] = it.copy()
                }
            }

            mergedMap.values.forEach {
                it.needsUpload = true
                enqueue(it)
            }

            // Rows are deleted after the batches are queued, so the batches exist only in the
            // handler queue until sent; a failed upload is reinserted by UploadCallback.
            StatisticsDao.deleteByIds(entriesToRemove)
        }

        // 记录本次批量处理的时间
        prefs.putLong("lastCRT_sdfsf", now)
    }

    /**
     * Entries flagged needsUpload are posted right away; all others are stored until the next
     * flush.
     */
    private fun sendEntry(actionEntry: ActionEntry) {
        if (actionEntry.needsUpload) {
            val id = "ftstatistics"
            val map = actionEntry.toMap()
            ServerRequest("https://stats.example:12345/api/userInfo/data/save").addParams(map)
                    .setCallback(UploadCallback(actionEntry, id)).send()
        } else {
            StatisticsDao.insert(actionEntry)
        }
    }

    override fun handleMessage(msg: Message): Boolean {
        msg ?: return false
        when (msg.what) {
            MessageWhat.FlushCache -> flushCache()
            MessageWhat.SendEntry -> {
                (msg.obj as? ActionEntry)?.let { sendEntry(it) }
            }
        }

        return true
    }

    object MessageWhat {
        const val FlushCache = 1

        const val SendEntry = 2
    }

    /**
     * Reports the upload result to the listener through StatsManager.logEvent under eventName. On
     * error the entry goes back to storage, so the next flush retries it.
     */
    class UploadCallback(val entry: ActionEntry, val eventName: String) : ServerRequest.ResponseCallback {
        override fun onError(e: Exception?) {
            Logger.logError("error: " + e?.message, e)
            StatisticsDao.insert(entry)
            StatsManager.logEvent(eventName, "result", "error", "error", e?.message ?: "unknown")

        }

        override fun onRawResponse(r: String?) {
            super.onRawResponse(r)
        }

        override fun shouldParse(r: String?): Boolean {
            Logger.logInfo(r ?: "unknown")
            return true
        }

        override fun onData(r: String?) {

            Logger.logInfo("decode: " + (r ?: "unknown"))

            StatsManager.logEvent(eventName, "result", "ok")
        }
    }

    companion object
}
