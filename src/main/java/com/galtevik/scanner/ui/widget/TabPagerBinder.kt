/*
 * Connects a tab strip to a ViewPager so each drives the other, with a TabContentProvider
 * supplying the tab count, titles and page views. The constructor registers both listeners and
 * styles the indicator; setAdapter must then be called to build one bold centered TextView tab per
 * item and install a PagerAdapter over the same provider. Selecting a tab moves the pager, may
 * recolor the tab labels, tells the provider the new index and refreshes history when the host
 * fragment is a HistoryFragment.
 */
package com.galtevik.scanner.ui.widget

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.tab.TabLayout
import com.galtevik.scanner.ui.HistoryFragment

internal class TabPagerBinder(private val fragment: Fragment,
                              private val tabLayout: TabLayout,
                              private val viewPager: ViewPager) : TabLayout.OnTabSelectedListener {

    private var adapter: TabContentProvider? = null

    interface TabContentProvider {
        val count: Int

        fun onItemSelected(position: Int)

        fun getTitle(position: Int): String

        fun createView(position: Int): View
    }

    init {
        // Page swipes update the tab strip, and the line below makes tab taps move the pager,
        // keeping the two in step in both directions.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(this)
        tabLayout.setSelectedTabIndicatorWidth(ScreenUtils.dpToPx(18f))
        tabLayout.setSelectedTabIndicatorHeight(ScreenUtils.dpToPx(4f))
        tabLayout.setSelectedTabIndicatorColor(DimenUtils.getColor(R.color.main_tab_highlight))
        tabLayout.setFillWidth(true)
        tabLayout.setTabPadding(23, 23)
    }

    /**
     * Tabs are appended without removing existing ones, so a second call adds a second set;
     * passing null only clears the stored provider and leaves the current tabs and pager adapter
     * in place.
     */
    fun setAdapter(adapter: TabContentProvider?) {
        this.adapter = adapter
        if (adapter != null) {
            for (i in 0 until adapter.count) {
                val textView = TextView(tabLayout.context)
                textView.text = adapter.getTitle(i)
                textView.gravity = Gravity.CENTER
                textView.textSize = 16f
                textView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                textView.setTextColor(DimenUtils.getColor(R.color.white))
                val tab = tabLayout.newTab().setCustomView(textView)
                tabLayout.addTab(tab)
            }
            viewPager.adapter = TabPagerAdapter(adapter)
        }
    }

    /**
     * Each page's key object is the View returned by createView, so isViewFromObject compares
     * views directly and destroyItem casts the key back to a View to detach it.
     */
    class TabPagerAdapter internal constructor(private val adapter: TabContentProvider) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return adapter.count
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = adapter.createView(position)
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return adapter.getTitle(position)
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // A null tab selects page 0.
        viewPager.currentItem = tab?.position ?: 0
        // Label colors are switched here only when the strip is not in fill-width mode; otherwise
        // the white color set in setAdapter stays.
        if (!tabLayout.isFillWidth) {
            for (i in 0 until tabLayout.tabCount) {
                // Tabs whose custom view is not a TextView are still matched but not recolored.
                val current = tabLayout.getTabAt(i) ?: continue
                val textView = current.customView as? TextView
                if (current == tab) {
                    textView?.setTextColor(DimenUtils.getColor(R.color.main_tab_highlight))
                } else {
                    textView?.setTextColor(DimenUtils.getColor(R.color.main_tab_unselect_color))
                }
            }
        }
        // Reads the pager index after it was set above, so the provider sees the same position as
        // the pager.
        adapter?.onItemSelected(viewPager.currentItem)
        (fragment as? HistoryFragment)?.refreshHistory()
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    fun getCurrentItem(): Int {
        return viewPager.currentItem
    }

}
