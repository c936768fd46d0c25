/*
 * Adds a premium badge image to one switch preference's list row. It runs from the list view's
 * message queue, after the rows are laid out. It finds the switch by key in the settings adapter,
 * maps that adapter position to a visible child view and inserts the icon before the row's last
 * child.
 */
package com.galtevik.scanner.ui

import android.preference.TwoStatePreference
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import com.galtevik.scanner.R

class PremiumBadgeRunnable(
    private val listView: ListView,
    private val fragment: SettingsFragment,
    private val key: String
) : Runnable {
    override fun run() {
        val count = listView.count
        var index = 0
        while (index < count) {
            val item = fragment.preferenceScreen.rootAdapter.getItem(index)
            if (item is TwoStatePreference &&
                item.key == this.key
            ) {
                // The adapter index is converted to a child position. Rows that are off screen
                // give null here and are skipped.
                val listItem = listView.getChildAt(index - listView.firstVisiblePosition)
                if (listItem is ViewGroup) {
                    // Only rows with exactly three children get the badge. After insertion the row
                    // has four, so running this again adds no second badge.
                    if (listItem.childCount == 3 ) {
                        val badge = ImageView(fragment.context)
                        badge.setImageResource(R.drawable.icon_system_setting_premium)
                        val layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                        listItem.addView(badge, listItem.childCount - 1, layoutParams)
                    }
                }
                break
            }
            index++
        }
    }
}
