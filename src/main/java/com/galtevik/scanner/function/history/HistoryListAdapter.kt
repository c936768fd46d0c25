/*
 * Holds scan history records loaded from HistoryManager and turns them into display rows grouped
 * by year and by day. refresh replaces the records and may notify the listener. buildRows walks
 * the records in stored order and emits header and group rows. deleteItems drops records from
 * memory at once and from storage on a background thread.
 */
package com.galtevik.scanner.function.history

import android.app.Activity
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Dispatcher
import com.lorbelix.cache.BaseBean
import com.lorbelix.cache.HistoryManager
import com.galtevik.scanner.R
import com.galtevik.scanner.ui.HistoryFragment
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryListAdapter(private val activity: Activity) : HistoryFragment.BaseListAdapter() {
    interface OnHistoryChangedListener {
        fun onChanged()
    }

    private var listener: OnHistoryChangedListener? = null
    private var records: MutableList<BaseBean> = mutableListOf()
    private val recordsByDay = hashMapOf<String, MutableList<BaseBean>>()

    fun getRecords() = records

    fun setListener(listener: OnHistoryChangedListener?) {
        this.listener = listener
    }

    override fun getDisplayItems(): List<Any>? {
        // Returns a copy, so callers cannot change the adapter's records through it.
        return records.toMutableList()
    }

    override fun refresh() {
        val local = HistoryManager.loadBeans("RaltanoScan")
        // True when the count differs or nothing was loaded; e.g. 3 records before and 3 after
        // counts as unchanged even if their contents differ.
        val hasChanged = !(local.size == records.size && local.isNotEmpty())
        records = local.toMutableList()
        if (hasChanged) {
            listener?.onChanged()
        }
    }


    override fun buildRows(): List<ListItem<*>?> {
        // Day groups are rebuilt on every call, so stale lists must not carry over.
        recordsByDay.clear()
        val list = ArrayList<ListItem<*>?>()
        var key1: String? = null
        var key2: String? = null
        records.forEach { record ->
            val time = record.time
            val currentKey1 = DateUtils.formatTime(time, SimpleDateFormat("yyyy", Locale.getDefault()))
            val currentKey2 = DateUtils.formatTime(time, SimpleDateFormat("MM.dd", Locale.getDefault()))
            if (key1 != currentKey1) {
                key1 = currentKey1
                // Clearing the day key forces a date header after each new year, e.g. 2023 01.05
                // followed by 2024 01.05.
                key2 = null
                list += YearItem(key1!!)
            }

            if (key2 != currentKey2) {
                key2 = currentKey2
                list += DateHeaderItem(key2!!)
            }

            // Year plus month.day, e.g. "202401.05"; the group row holds this live list, so later
            // same-day records join it.
            var todayList = recordsByDay[currentKey1 + currentKey2]
            if (todayList == null) {
                todayList = mutableListOf()
                recordsByDay += currentKey1 + currentKey2 to todayList
                list += ScanGroupItem(todayList, false)
            }
            todayList.add(record)
        }
        // No rows means no records, so an empty-state row is shown; otherwise a trailing
        // placeholder row is added.
        if (list.isEmpty()) {
            list += ListItem(R.layout.history_list_item_empty, "")
        } else {
            list += ListItem(R.layout.history_list_item_placeholder, "")
        }
        return list
    }

    override fun deleteItems(removeSet: List<Any>?) {
        // A null set means clear everything; no reload follows.
        if (removeSet == null) {
            records.clear()
            Dispatcher.runAsync {
                HistoryManager.clearAll()
            }
        } else {
            val temp = arrayListOf<BaseBean>()
            removeSet.forEach {
                // Entries that are not BaseBean are ignored.
                if (it is BaseBean) {
                    temp.add(it)
                }
            }
            records.removeAll(temp)
            Dispatcher.runAsync {
                temp.forEach {
                    HistoryManager.deleteById(it.id)
                }
                activity.runOnUiThread { refresh() }
            }
        }
        // Fires before the background storage work finishes.
        listener?.onChanged()
    }

}
