/*
 * Shows the history as two tabbed pages. Each page pairs a BaseListAdapter, which owns the
 * records, with a HistoryAdapter, which shows the rows, and both are kept in the same index order
 * as the tab titles. Data flows one way: refresh() on a list fires its change listener, which
 * rebuilds that page's rows on the UI thread. Selection mode belongs to the current page only, and
 * its select-all box and delete button act on that page. Leaving the mode clears the selections on
 * every page.
 */
package com.galtevik.scanner.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.tab.TabLayout
import com.galtevik.scanner.function.history.HistoryAdapter
import com.galtevik.scanner.function.history.HistoryItemList
import com.galtevik.scanner.function.history.HistoryListAdapter
import com.galtevik.scanner.function.history.HistoryResultItem
import com.galtevik.scanner.function.history.ListItem
import com.galtevik.scanner.function.history.ScanGroupItem
import com.galtevik.scanner.function.item.ItemResultActivity
import com.galtevik.scanner.ui.widget.TabPagerBinder
import com.google.zxing.client.android.history.HistoryManager
import com.lorbelix.cache.BaseBean

/**
 * The HISTORY tab: one page of scanned and created codes (HistoryItemList) and one of item
 * searches (HistoryListAdapter), each shown through a HistoryAdapter. A long press starts
 * selection mode with its select-all box and delete button; back leaves it.
 */
class HistoryFragment : Fragment(), SectionsPagerAdapter.KeyHandler, HistoryAdapter.HistoryListener {

    /** The records of one page: read again, made into rows, deleted (null deletes all). */
    abstract class BaseListAdapter {
        abstract fun getDisplayItems(): List<Any>?
        abstract fun refresh()
        /**
         * May contain null entries; showRows drops them before the adapter sees them.
         */
        abstract fun buildRows(): List<ListItem<*>?>
        /**
         * Receives record objects, not rows: deleteSelected passes the checked rows and the
         * enabled cells of group rows, or null when every row is selected.
         */
        abstract fun deleteItems(list: List<Any>?)
    }

    /**
     * Disabled every time setSelectionMode runs; in this class only the select-all box enables it.
     */
    var deleteButton: View? = null
    var selectAllCheckBox: CheckBox? = null
    private var selectionBar: View? = null
    private var binder: TabPagerBinder? = null
    /**
     * Index i of lists, adapters and the tab titles is the same page, 0 for codes and 1 for item
     * searches; showRows and deleteSelected rely on this.
     */
    private var lists = listOf<BaseListAdapter>()
    private var adapters = listOf<HistoryAdapter>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_history, container, false)
        val activity = requireActivity()
        selectionBar = view.findViewById(R.id.ll_history_selection)
        deleteButton = view.findViewById<Button>(R.id.btn_history_delete).apply { setOnClickListener { deleteSelected() } }
        selectAllCheckBox = view.findViewById<CheckBox>(R.id.cb_history_select_all).apply {
            // Selects or clears every row of the current page and ties the delete button to the
            // box, so unchecking it also disables delete.
            setOnClickListener { currentAdapter().selectAll(isChecked); deleteButton?.isEnabled = isChecked }
        }
        val codes = HistoryItemList(activity, HistoryManager(activity))
        codes.setListener(object : HistoryItemList.ChangeListener {
            // A change in the code records rebuilds page 0 only.
            override fun onChanged() = showRows(0)
        })
        val searches = HistoryListAdapter(activity)
        searches.setListener(object : HistoryListAdapter.OnHistoryChangedListener {
            override fun onChanged() = showRows(1)
        })
        lists = listOf(codes, searches)
        // One adapter per list, built in the same order; each reports clicks and long presses back
        // to this fragment.
        adapters = lists.map { HistoryAdapter(activity, this).also { it.listener = this } }
        val titles = listOf(R.string.history_tab_codes, R.string.history_tab_items)
        binder = TabPagerBinder(this, view.findViewById(R.id.history_tabs), view.findViewById(R.id.history_pager)).apply {
            setAdapter(object : TabPagerBinder.TabContentProvider {
                override val count = titles.size
                // Changing tabs leaves selection mode, so a selection never carries over to
                // another page.
                override fun onItemSelected(position: Int) = setSelectionMode(false)
                override fun getTitle(position: Int) = getString(titles[position])
                override fun createView(position: Int): View = RecyclerView(activity).apply {
                    layoutManager = LinearLayoutManager(activity)
                    adapter = adapters[position]
                }
            })
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Re-reads on every resume; the new rows arrive later through the change listeners, not
        // from this call.
        refreshHistory()
    }

    /** Reads both pages' records again; a page whose records changed shows its new rows. */
    fun refreshHistory() {
        lists.forEach { it.refresh() }
    }

    private fun showRows(page: Int) {
        // When the fragment is detached, activity is null and the update is dropped.
        activity?.runOnUiThread { adapters[page].items = lists[page].buildRows().filterNotNull() }
    }

    /**
     * Falls back to page 0 while binder is not yet set.
     */
    private fun currentAdapter() = adapters[binder?.getCurrentItem() ?: 0]

    private fun setSelectionMode(on: Boolean) {
        // Turning the mode off clears the selections on every page; turning it on marks only the
        // current page's adapter. Example: on page 1, adapters[0] gets false and adapters[1] gets
        // true.
        adapters.forEach {
            if (!on) it.selectAll(false)
            it.isSelectionMode = on && it == currentAdapter()
        }
        selectionBar?.visibility = if (on) View.VISIBLE else View.GONE
        // Both controls are reset on every call, so entering the mode starts with nothing checked.
        selectAllCheckBox?.isChecked = false
        deleteButton?.isEnabled = false
    }

    /** Deletes the checked rows and the checked cells of item-search groups, or all when all are. */
    private fun deleteSelected() {
        val adapter = currentAdapter()
        // The record list is found by the adapter's index, which relies on lists and adapters
        // sharing one order.
        val list = lists[adapters.indexOf(adapter)]
        if (adapter.isAllSelected) {
            // null asks the list to delete all of its records.
            list.deleteItems(null)
        } else {
            // Group rows give their enabled cells, not themselves; other rows count only when
            // checked is true, so a null checked counts as unselected.
            list.deleteItems(adapter.items.flatMap { row ->
                if (row is ScanGroupItem) row.data.filter { it.enabled } else listOfNotNull(row.takeIf { it.checked == true })
            })
        }
        // The rows themselves change later, when the list's change listener fires.
        setSelectionMode(false)
    }

    /** Shows the code's text with the actions of its type. */
    override fun onItemClick(position: Int, item: ListItem<*>?) {
        // A tap on a row without a result handler does nothing.
        val handler = (item as? HistoryResultItem)?.resultHandler ?: return
        val context = requireContext()
        val buttons = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // Adds one vertical button per action of the handler; each button passes its own index to
        // handleButtonPress.
        for (index in 0 until handler.buttonCount) {
            buttons.addView(Button(context).apply {
                setText(handler.getButtonText(index))
                setOnClickListener { handler.handleButtonPress(index) }
            })
        }
        AlertDialog.Builder(context).setTitle(handler.displayTitle).setMessage(handler.displayContents).setView(buttons).show()
    }

    override fun onSubItemClick(position: Int, item: ListItem<*>?, content: BaseBean) {
        // A tapped cell of an item-search group opens the item result screen for that cell's
        // content.
        ItemResultActivity.launchWithItem(activity, content)
    }

    override fun onItemLongClick(position: Int, item: ListItem<*>?): Boolean {
        // A long press always enters selection mode for the current page and consumes the event.
        setSelectionMode(true)
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false lets the activity handle keys other than back, and back when no
        // selection is active.
        if (keyCode != KeyEvent.KEYCODE_BACK || !currentAdapter().isSelectionMode) return false
        setSelectionMode(false)
        return true
    }
}
