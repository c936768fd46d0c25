/*
 * Holds the main screen's tabs as an enum that the pager reads by index. It also keeps a current
 * tab, which stays null until setCurrentTab is called.
 */
package com.galtevik.scanner.ui

import android.graphics.drawable.Drawable
import com.galtevik.scanner.R

/**
 * The main screen's tabs, in their order, and the one now selected. Each tab names its page
 * fragment by class name (SectionsPagerAdapter makes it).
 */
object TabModel {

    enum class Tab(
        val labelResId: Int,
        val iconResId: Int,
        val fragmentClassName: String,
        val drawable: Drawable? = null
    ) {
        /**
         * Entry order is tab order: getTabAt(0) is CAPTURE, and getTabCount returns 3.
         */
        CAPTURE(R.string.tab_name_capture, R.drawable.icon_tab_capture, "com.galtevik.scanner.ui.CaptureFragment"),
        SHARE(R.string.tab_name_share, R.drawable.icon_tab_share, "com.galtevik.scanner.ui.ShareFragment"),
        HISTORY(R.string.tab_name_history, R.drawable.icon_tab_history, "com.galtevik.scanner.ui.HistoryFragment")
    }

    private var currentTab: Tab? = null

    fun getTabCount(): Int = Tab.values().size

    /**
     * An index outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    fun getTabAt(index: Int): Tab = Tab.values()[index]

    fun setCurrentTab(tab: Tab) {
        currentTab = tab
    }

    fun getCurrentTab(): Tab? = currentTab
}
