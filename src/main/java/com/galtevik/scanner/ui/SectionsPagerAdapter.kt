/*
 * Builds the main pager's pages from TabModel, one fragment per tab in enum order. It also
 * remembers which fragment is shown, so the activity can pass key presses to that fragment.
 */
package com.galtevik.scanner.ui

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * One page per TabModel tab: the fragment that the tab names.
 */
class SectionsPagerAdapter(private val context: Context, private val fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** A page that gets the activity's key presses first; true consumes the key. */
    interface KeyHandler {
        fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean
    }

    private var currentFragment: Fragment? = null

    /**
     * Creates the fragment by class name through the fragment manager's factory;
     * FragmentPagerAdapter calls this only for a position that has no fragment yet.
     */
    override fun getItem(position: Int): Fragment =
        fm.fragmentFactory.instantiate(context.classLoader, TabModel.getTabAt(position).fragmentClassName)

    override fun getCount(): Int = TabModel.getTabCount()

    override fun getPageTitle(position: Int): CharSequence =
        context.getString(TabModel.getTabAt(position).labelResId)

    /**
     * Only the primary page is resumed under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so a page's
     * onResume runs when it becomes current.
     */
    override fun setPrimaryItem(container: ViewGroup, position: Int, `object`: Any) {
        super.setPrimaryItem(container, position, `object`)
        currentFragment = `object` as? Fragment
    }

    /**
     * Null when the shown page does not implement KeyHandler, as with ShareFragment.
     */
    fun getCurrentFragment(): KeyHandler? = currentFragment as? KeyHandler
}
