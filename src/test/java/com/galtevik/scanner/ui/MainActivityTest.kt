/*
 * Robolectric tests of MainActivity's tab bar, pager and back handling, each run on a fresh
 * activity from start(). The tab test reads each tab's label from its custom view, taps the third
 * tab and idles the main looper so the posted page and top-bar changes run before the asserts. The
 * back test checks that one press only shows a toast and that a second press finishes the
 * activity.
 */
package com.galtevik.scanner.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerApplication
import com.galtevik.scanner.compat.tab.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * views can be looked up.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun showsTabsAndSwitchesPageOnTabTap() {
        val activity = start()
        assertTrue(activity.application is ScannerApplication)
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        val labels = (0 until tabs.tabCount).map {
            tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.text1).text.toString()
        }
        assertEquals(listOf("Scan", "Create", "History"), labels)
        val pager = activity.findViewById<ViewPager>(R.id.container)
        val topBar = activity.findViewById<View>(R.id.rl_top_bar_container)
        assertEquals(0, pager.currentItem)
        assertEquals(View.GONE, topBar.visibility)

        (tabs.getTabAt(2)!!.customView!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, topBar.visibility)
        assertEquals("History", activity.findViewById<TextView>(R.id.tv_top_bar_title).text.toString())
    }

    @Test
    fun backOnceToastsAndTwiceWithinThreeSecondsFinishes() {
        val activity = start()
        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
