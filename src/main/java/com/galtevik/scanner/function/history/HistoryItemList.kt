/*
 * Keeps an in-memory copy of HistoryManager's history and turns it into rows grouped under year
 * and date headers. It also caches one ResultHandler per list index. refresh patches the list in
 * place and calls the ChangeListener only on a change or newly gained premium. deleteItems
 * notifies at once, while the storage deletion and follow-up refresh run later through Dispatcher.
 */
package com.galtevik.scanner.function.history

import android.app.Activity
import android.util.SparseArray
import com.android.absbase.utils.DateUtils
import com.android.absbase.utils.Dispatcher
import com.google.zxing.Result
import com.google.zxing.client.android.history.HistoryItem
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.client.android.result.ResultHandler
import com.galtevik.scanner.R
import com.galtevik.scanner.function.billing.BillingManager
import com.galtevik.scanner.function.result.ResultViewUtils
import com.galtevik.scanner.ui.HistoryFragment
import java.text.SimpleDateFormat
import java.util.Locale

class HistoryItemList(private val activity: Activity,
                      val historyManager: HistoryManager) : HistoryFragment.BaseListAdapter() {

    private var resultHandlers = SparseArray<ResultHandler>()
    private var items = mutableListOf<HistoryItem>()
    /**
     * Last seen purchase state; refresh compares against it to notify when premium turns on.
     */
    private var premium = BillingManager.hasPurchased()
    private var listener: ChangeListener? = null

    fun setListener(listener: ChangeListener?) {
        this.listener = listener
    }

    override fun getDisplayItems(): List<Any> {
        return items.toList()
    }

    override fun refresh() {
        val oldItems = historyManager.buildHistoryItems()
        val oldSize = items.size
        val newSize = oldItems.size

        var notify = false
        val size = Math.min(oldSize, newSize)

        // Reuse the overlapping part of the current list and overwrite the entries that changed
        val myLists = items.subList(0, size)

        // A shrinking list or an empty overlap always triggers a notify, even if no entry differs.
        // For example, 5 entries before and 3 stored now gives an overlap of 3, which is not 5.
        if (myLists.size != oldSize || myLists.isEmpty()) {
            notify = true
        }

        // Overlap indices are replaced only when unequal, refreshing their cached handler; later
        // indices are appended. With 3 current and 5 stored, indices 0 to 2 are compared, and 3
        // and 4 are added with new handlers.
        oldItems.forEachIndexed { index, current ->
            if (index < size) {
                if (myLists[index] != current) {
                    notify = true
                    resultHandlers.put(index, ResultViewUtils.makeResultHandler(activity, current.result))
                    myLists[index] = current
                }
            } else {
                notify = true
                resultHandlers.put(index, ResultViewUtils.makeResultHandler(activity, current.result))
                myLists.add(current)
            }
        }
        // items now refers to the subList view, which holds the first min(old, new) entries plus
        // any appended ones.
        items = myLists

        val oldB = premium
        premium = BillingManager.hasPurchased()

        if (notify || (!oldB && premium)) {
            listener?.onChanged()
        }
    }

    fun getItems(): List<HistoryItem> {
        return items
    }

    /**
     * Lazily creates and caches the handler for an index, so rebuilt rows reuse it.
     */
    fun getResultHandler(index: Int, rawResult: Result): ResultHandler {
        var resultHandler = resultHandlers[index]
        if (resultHandler == null) {
            resultHandler = ResultViewUtils.makeResultHandler(activity, rawResult)
            resultHandlers.put(index, resultHandler)
        }
        return resultHandler
    }

    override fun buildRows(): List<ListItem<*>> {
        val result = mutableListOf<ListItem<*>>()
        var lastYear: String? = null
        var lastDate: String? = null
        items.forEachIndexed { index, haItem ->
            val time = haItem.result.timestamp
            val year = DateUtils.formatTime(time, SimpleDateFormat("yyyy", Locale.getDefault()))
            val date = DateUtils.formatTime(time, SimpleDateFormat("MM.dd", Locale.getDefault()))
            if (lastYear == null || lastYear != year) {
                result.add(YearItem(year))
                lastYear = year
                // Clearing lastDate makes each new year start with its own date header, even when
                // MM.dd matches the previous entry.
                lastDate = null
            }
            if (lastDate == null || lastDate != date) {
                result.add(DateHeaderItem(date))
                lastDate = date
            }
            val resultHandler = getResultHandler(index, haItem.result)
            val type = resultHandler.type
            result.add(HistoryResultItem(haItem, index, resultHandler, type, false))
        }
        // No entries gives a single empty-state row; otherwise a placeholder row closes the list.
        if (result.size == 0) {
            result.add(ListItem(R.layout.history_list_item_empty, ""))
        } else {
            result.add(ListItem(R.layout.history_list_item_placeholder, ""))
        }
        return result
    }

    override fun deleteItems(list: List<Any>?) {
        // A null list means delete everything; storage is cleared later, after the in-memory list.
        if (list == null) {
            items.clear()
            Dispatcher.runWithDelay { historyManager.clearHistory() }
        } else {
            val removed = mutableListOf<HistoryItem>()
            list.forEach {
                // Only HistoryResultItem rows carry entries; headers and placeholders passed in
                // are ignored.
                if (it is HistoryResultItem) {
                    removed.add(it.data)
                }
            }
            items.removeAll(removed)
            // Every cached handler goes, since the remaining entries' index keys shift.
            resultHandlers.clear()
            Dispatcher.runWithDelay { removed.forEach { historyManager.deleteHistoryItem(it.id) }
                refresh() }
        }
        // Listeners hear of the change immediately, before the delayed storage work and refresh
        // run.
        listener?.onChanged()
    }

    interface ChangeListener {
        fun onChanged()
    }
}
