/*
 * Checks the History tab's list against rows written straight into the history table. store()
 * inserts rows at chosen local times. showHistory() starts MainActivity, taps the tab and forces a
 * 1080x1920 layout so the RecyclerView binds view holders. rowTexts() flattens the adapter's items
 * into year headers, date headers and result texts. Tests cover grouping with newest-first order,
 * deleting everything after select-all, and deleting one row while the rest keep their own
 * handlers and actions.
 */
package com.galtevik.scanner.ui

import android.content.ContentValues
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.tab.TabLayout
import com.galtevik.scanner.function.history.DateHeaderItem
import com.galtevik.scanner.function.history.HistoryAdapter
import com.galtevik.scanner.function.history.HistoryResultItem
import com.galtevik.scanner.function.history.YearItem
import com.galtevik.scanner.function.result.TelResultHandler
import com.galtevik.scanner.function.result.URIResultHandler
import com.galtevik.scanner.history.HistoryDatabase
import com.google.zxing.client.android.history.HistoryManager
import com.google.zxing.client.result.URIParsedResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HistoryFragmentTest {

    private val context = RuntimeEnvironment.getApplication()

    /** Stores a code kept at the given local time, as the scan history table holds it. */
    private fun store(text: String, year: Int, month: Int, day: Int, hour: Int) {
        // Calendar months are zero-based, hence month - 1. Minutes and seconds are set to zero,
        // milliseconds keep the current value, and the default time zone applies.
        val time = Calendar.getInstance().apply { set(year, month - 1, day, hour, 0, 0) }.timeInMillis
        // use closes the database helper after the insert.
        HistoryDatabase(context).use {
            it.writableDatabase.insert("history", null, ContentValues().apply {
                // The display column gets the same text as the raw one.
                put("text", text); put("format", "QR_CODE"); put("display", text); put("timestamp", time)
            })
        }
    }

    /** Starts the app, taps the HISTORY tab and returns its page with the codes' list adapter. */
    private fun showHistory(): Pair<HistoryFragment, HistoryAdapter> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        (tabs.getTabAt(TabModel.Tab.HISTORY.ordinal)!!.customView!!.parent as View).performClick()
        ShadowLooper.idleMainLooper()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<HistoryFragment>().single()
        // Without a measure and layout pass, the RecyclerView binds no view holders and
        // findViewHolderForAdapterPosition returns null.
        layOut(fragment.requireView())
        return fragment to findList(fragment.requireView())!!.adapter as HistoryAdapter
    }

    private fun layOut(root: View) {
        ShadowLooper.idleMainLooper()
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
    }

    /**
     * Depth-first search that returns the first RecyclerView in child order, or null if there is
     * none.
     */
    private fun findList(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findList(view.getChildAt(it)) }
        else -> null
    }

    /**
     * Item kinds other than these three are dropped from the list.
     */
    private fun rowTexts(adapter: HistoryAdapter) = adapter.items.mapNotNull {
        when (it) {
            is YearItem -> "year ${it.data}"
            is DateHeaderItem -> "date ${it.data}"
            is HistoryResultItem -> it.data.result.text
            else -> null
        }
    }

    @Test
    fun rowsComeGroupedByYearAndDateNewestFirst() {
        store("tel:+15550001", 2026, 1, 2, 9)
        store("https://example.org/a", 2025, 12, 31, 8)
        store("hello", 2026, 1, 2, 18)
        store("older note", 2024, 12, 31, 8)
        val (_, adapter) = showHistory()
        // Years, the dates within a year and the rows within a date all come newest first. The two
        // rows stored on the same day share one date header, with the 18:00 row before the 9:00
        // row.
        assertEquals(listOf("year 2026", "date 01.02", "hello", "tel:+15550001",
            "year 2025", "date 12.31", "https://example.org/a",
            "year 2024", "date 12.31", "older note"), rowTexts(adapter))
    }

    @Test
    fun selectAllThenDeleteEmptiesTheStore() {
        store("hello", 2026, 1, 2, 18)
        store("https://example.org/a", 2025, 12, 31, 8)
        val (fragment, adapter) = showHistory()
        // Items 0 and 1 are the year and date headers, so position 2 is the first result row;
        // long-clicking it enters selection mode.
        adapter.listener!!.onItemLongClick(2, adapter.items[2])
        fragment.selectAllCheckBox!!.performClick()
        fragment.deleteButton!!.performClick()
        assertTrue(HistoryManager(context).buildHistoryItems().isEmpty())
        // The adapter is left with no rows and leaves selection mode.
        assertEquals(emptyList<String>(), rowTexts(adapter))
        assertEquals(false, adapter.isSelectionMode)
    }

    @Test
    fun deletingOneRowLeavesTheOthersWithTheirOwnActions() {
        store("https://example.org/a", 2026, 1, 2, 8)
        store("tel:+15550001", 2026, 1, 2, 9)
        store("https://example.org/b", 2026, 1, 2, 10)
        val (fragment, adapter) = showHistory()
        val list = findList(fragment.requireView())!!
        // Position 2 is the newest row, the one stored at 10:00; this row is the only one deleted.
        adapter.listener!!.onItemLongClick(2, adapter.items[2])
        // Lays out again so that the holders rebound for selection mode exist before the click.
        layOut(fragment.requireView())
        list.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        fragment.deleteButton!!.performClick()

        assertEquals(listOf("tel:+15550001", "https://example.org/a"),
            HistoryManager(context).buildHistoryItems().map { it.result.text })
        val left = adapter.items.filterIsInstance<HistoryResultItem>()
        assertEquals(listOf("tel:+15550001", "https://example.org/a"), left.map { it.data.result.text })
        assertTrue(left[0].resultHandler is TelResultHandler)
        // The remaining URL row keeps a URIResultHandler whose parsed URI is its own text, not the
        // deleted row's.
        assertEquals("https://example.org/a", ((left[1].resultHandler as URIResultHandler).result as URIParsedResult).uri)

        // Opening the URL row shows its text with its type's actions; the first opens the link.
        layOut(fragment.requireView())
        list.findViewHolderForAdapterPosition(adapter.items.indexOf(left[1]))!!.itemView.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("https://example.org/a", shadowOf(dialog).message.toString())
        (shadowOf(dialog).view as ViewGroup).getChildAt(0).performClick()
        val opened = shadowOf(fragment.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/a", opened.dataString)
    }
}
