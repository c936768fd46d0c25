/*
 * Hosts the app's main screen: a ViewPager of pages from SectionsPagerAdapter, a bottom TabLayout
 * built from TabModel, and a top bar whose title and visibility follow the selected tab. A tab
 * choice reaches onTabSelected, which moves the pager, records the tab in TabModel and recolors
 * every tab. Page swipes feed back into the TabLayout through its page-change listener. Intents
 * from onCreate and onNewIntent go through handleIntent, which may switch to the share tab and
 * open the share form for a notification's request code. Pages pushed over the tabs sit on the
 * platform fragment back stack, which back presses unwind before the double-press exit check.
 */
package com.galtevik.scanner.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.android.absbase.utils.ScreenUtils
import com.android.absbase.utils.ToastUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.tab.TabLayout
import com.galtevik.scanner.function.RateGuide
import com.galtevik.scanner.function.notification.NotificationHelper
import com.galtevik.scanner.function.preview.PreviewHelper
import com.google.zxing.client.android.CaptureActivity
import java.util.LinkedHashMap

class MainActivity : NoBarBaseActivity(), TabLayout.OnTabSelectedListener, CaptureActivity {
    companion object {
        /**
         * Opens the main screen (brought to the front if it runs); a notification's flag and
         * request code open the share form as handleIntent reads them.
         */
        fun start(context: Context, fromNotification: Boolean, requestCode: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("skjleoinslkdk", fromNotification)
            intent.putExtra("lksjdoti", requestCode)
            // CLEAR_TOP with SINGLE_TOP reuses a running instance, so the extras arrive through
            // onNewIntent instead of a new onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // Starting an activity from a non-Activity context, such as a service or receiver,
            // needs NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager
    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter

    private var highlightColor: Int = 0
    private var unselectColor: Int = 0

    private var topBarContainer: RelativeLayout? = null
    private var titleView: TextView? = null
    private var rightIcon: ImageView? = null

    // two click to exit APP.
    private var lastBackPressTime: Long = -1

    /**
     * Maps each tab model to its position, filled in onCreate. popFragment and handleIntent look
     * up CAPTURE and SHARE here and do nothing when that tab is absent.
     */
    private val tabIndexMap = LinkedHashMap<TabModel.Tab, Int>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        window.setFormat(PixelFormat.TRANSLUCENT)
        // 顶部栏
        topBarContainer = findViewById(R.id.rl_top_bar_container)
        titleView = findViewById(R.id.tv_top_bar_title)
        rightIcon = findViewById(R.id.iv_top_bar_right_icon)
        rightIcon?.setOnClickListener { openSettings() }
        highlightColor = resources.getColor(R.color.main_tab_highlight)
        unselectColor = resources.getColor(R.color.main_tab_unselect_color)
        // Create the adapter that will return a fragment for each of the primary sections of the activity.
        sectionsPagerAdapter = SectionsPagerAdapter(this, supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.container)
        viewPager.adapter = sectionsPagerAdapter

        // Set up the bottom TabLayout
        tabLayout = findViewById(R.id.tabs)
        // Swiping the pager selects the matching tab, which then reaches onTabSelected through the
        // listener set next.
        viewPager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))
        tabLayout.setOnTabSelectedListener(this)
        val count = TabModel.getTabCount()

        // Tabs are added in TabModel order, so the index stored in tabIndexMap is the tab's
        // position in the TabLayout.
        for (index in 0 until count) {
            val tabModel = TabModel.getTabAt(index)
            val tabTextResId = tabModel.labelResId
            val tabView = createTabView(tabModel)
            // The tag holds the TabModel.Tab that onTabSelected casts back and passes to
            // TabModel.setCurrentTab.
            val tab: TabLayout.Tab = tabLayout.newTab().setTag(tabModel).setCustomView(tabView).setContentDescription(tabTextResId)
            val drawable = tabModel.drawable
            // A tab model's drawable, when set, is used instead of its icon resource id.
            if (drawable != null) {
                tab.setIcon(drawable)
            } else {
                tab.setIcon(tabModel.iconResId)
            }
            tab.setText(tabTextResId)
            //Change Icon and Text to unselected color.
            (tabView.findViewById<View>(R.id.icon) as? ImageView)?.setColorFilter(
                unselectColor,
                PorterDuff.Mode.SRC_IN
            )
            (tabView.findViewById<View>(R.id.text1) as? TextView)
                ?.setTextColor(resources.getColor(R.color.main_tab_unselect_color))
            tabLayout.addTab(tab)
            tabIndexMap[tabModel] = index
        }
        tabLayout.setSelectedTabIndicatorWidth(ScreenUtils.dpToPx(8f))
        tabLayout.setSelectedTabIndicatorHeight(ScreenUtils.dpToPx(0f))
        tabLayout.setSelectedTabIndicatorColor(highlightColor)

        PreviewHelper.init()
        // A fresh instance's launch intent gets the same handling as intents later delivered to
        // onNewIntent.
        handleIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        RateGuide.Options().show(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // switch ViewPager
        viewPager.setCurrentItem(tab.position, false)
        // The cast relies on every tab carrying a TabModel.Tab tag, as onCreate sets.
        // setCurrentTab runs before getCurrentTab below, so the title and top bar follow this tab.
        TabModel.setCurrentTab(tab.tag as TabModel.Tab)
        // change Tab Item icon color state.
        val tabCount = tabLayout.tabCount
        // Every tab is recolored, not only the old and new one. The selected tab gets its icon's
        // own colors (filter removed) and highlight text, and all others get the unselected tint.
        for (index in 0 until tabCount) {
            val t = tabLayout.getTabAt(index) ?: continue
            val icon = t.customView?.findViewById<ImageView>(R.id.icon)
            val text = t.customView?.findViewById<TextView>(R.id.text1)
            if (t == tab) {
                icon?.colorFilter = null
                text?.setTextColor(resources.getColor(R.color.main_tab_highlight))
            } else {
                icon?.setColorFilter(unselectColor, PorterDuff.Mode.SRC_IN)
                text?.setTextColor(resources.getColor(R.color.main_tab_unselect_color))
            }
        }

        val tabModel = TabModel.getCurrentTab() ?: return

        // update title text.
        setTitleRes(tabModel.labelResId)
        // update top bar visible status.
        setTopBarVisible(tabModel.fragmentClassName != TabModel.Tab.CAPTURE.fragmentClassName)
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab) {

    }

    fun setTopBarVisible(visible: Boolean) {
        if (visible) {
            topBarContainer?.visibility = View.VISIBLE
        } else {
            topBarContainer?.visibility = View.GONE
        }
    }

    fun setTitleRes(titleRes: Int) {
        titleView?.setText(titleRes)
    }

    /** A result handler's restart (Wi-Fi join) goes on to the capture page. */
    override fun restartPreviewAfterDelay(delayMs: Long) {
        // Forwards the call to each attached fragment that implements CaptureActivity; when none
        // is attached, nothing happens.
        supportFragmentManager.fragments.filterIsInstance<CaptureActivity>().forEach { it.restartPreviewAfterDelay(delayMs) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The visible page sees the key first, and the event is consumed here only when the page
        // returns true.
        val fragment = sectionsPagerAdapter.getCurrentFragment()
        if (fragment?.onKeyDown(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onBackPressed() {
        // A page pushed over the tabs closes first.
        if (fragmentManager.backStackEntryCount > 0) {
            popFragment()
            return
        }
        val currentTime = System.currentTimeMillis()
        // -1 means no earlier press. Example: a press at 10000 ms stores the time and shows a
        // toast. A press at 12000 (2000 ms later) finishes through super. A press at 14000 (4000
        // ms later) only shows the toast again and restarts the window.
        if (lastBackPressTime == -1L || (currentTime - lastBackPressTime) > (3000)) { //3 second
            lastBackPressTime = currentTime
            ToastUtils.showLongToast(this, getString(R.string.main_exit_toase))
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /** Pushes the settings page (a platform preference fragment) over the tabs. */
    private fun openSettings() {
        // Because it is added to the back stack, onBackPressed and popFragment can remove it
        // again.
        fragmentManager.beginTransaction()
            .add(R.id.main_fragment_overlay, SettingsFragment()).addToBackStack(null).commit()
    }

    /** Closes the page pushed over the tabs; with none, goes back to the scanner tab. */
    fun popFragment() {
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            // With no overlay open, this sets the pager to the capture page, and the page-change
            // listener then selects the matching tab.
            tabIndexMap[TabModel.Tab.CAPTURE]?.let { viewPager.currentItem = it }
        }
    }

    /** The share form has closed: a notification's intent opens it only once. */
    fun onShareFragmentDestroyed() {
        // The flag is cleared on the stored intent, which onCreate passes to handleIntent when the
        // activity is created again.
        intent?.removeExtra("skjleoinslkdk")
    }

    /**
     * when notification bar message clicked,process some operations.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent?.getBooleanExtra("skjleoinslkdk", false) == true) {
            // -1 is the default when no request code was put, and then nothing happens. Example:
            // flag true with code 7 moves the pager to the share tab, shows the form for 7 and
            // cancels notification 7.
            val requestCode = intent.getIntExtra("lksjdoti", -1)
            if (requestCode == -1) {
                return
            }
            val shareTabIndex = tabIndexMap[TabModel.Tab.SHARE] ?: return
            viewPager.setCurrentItem(shareTabIndex)
            NotificationHelper.showShareFragment(
                supportFragmentManager,
                MainActivity::class.java.simpleName, requestCode
            )
            // remove notification msg
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The request code is also used as the notification id, so the notification posted
            // with that id is removed.
            notificationManager.cancel(requestCode)
        }
    }

    private fun createTabView(tab: TabModel.Tab): View {
        // The view is inflated without a parent. The tab attaches it as its custom view, where
        // onCreate and onTabSelected look up icon and text1.
        val tabView = LayoutInflater.from(this).inflate(R.layout.layout_bottom_tab, null)
        val icon = tabView.findViewById<ImageView>(R.id.icon)
        val text = tabView.findViewById<TextView>(R.id.text1)
        text?.text = resources.getString(tab.labelResId)
        icon?.setImageResource(tab.iconResId)
        return tabView
    }
}
