/*
 * Builds the scanner's settings screen from one of two preference XML resources, then restyles its
 * list and reacts to preference clicks and changes. onCreate loads the preferences, registers for
 * shared-preference changes and wires the click listeners. onCreateView adds a top menu, styles
 * the ListView and keeps it for badge insertion. The decode-format switches follow a rule that at
 * least one stays checked, and that rule is re-applied after every preference change. Billing
 * state decides whether the premium entry is removed, whether the continuous-scanning badge
 * appears and whether tapping that switch unchecks it and opens billing.
 */
package com.galtevik.scanner.ui

import android.app.AlertDialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceGroup
import android.preference.PreferenceScreen
import android.preference.TwoStatePreference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.preference.BasePreferenceFragment
import com.galtevik.scanner.compat.preference.CustomSwitchPreference
import com.galtevik.scanner.function.billing.BillingManager
import com.calsario.EventReporter
import com.Z.core.FeedbackHelper
import java.net.URI
import java.net.URISyntaxException

class SettingsFragment : BasePreferenceFragment(),
    SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener,
    ScanStateProvider {
    private var cache: HashMap<Any, Any>? = null

    override fun getLabel(context: Context) =
        context.resources.getString(R.string.tab_name_setting)

    override fun isEnabled() = true

    /**
     * Holds one slot per decode-format key, in the order passed to findTwoStatePreferences. A slot
     * is null when the key is missing or is not a two-state preference.
     */
    private var switchPreferences: Array<TwoStatePreference?>? = null
    /**
     * Set in onCreateView only when the layout contains an android.R.id.list ListView.
     * addPremiumBadge posts through it.
     */
    private var listView: ListView? = null
    private var premiumPreference: Preference? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag picks between two preference layouts. Any key looked up below may therefore be
        // absent, which is why every lookup is null-checked.
        if (ScannerPrefs.isScvFlag) {
            addPreferencesFromResource(R.xml.setting_preferences)
        } else {
            addPreferencesFromResource(R.xml.setting_preferences_sample)
        }
        val screen =preferenceScreen
        screen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)

        switchPreferences = findTwoStatePreferences(
            screen,
            "preferences_decode_1D_product",
            "preferences_decode_1D_industrial",
            "preferences_decode_QR",
            "preferences_decode_Data_Matrix",
            "preferences_decode_Aztec",
            "preferences_decode_PDF417"
        )
        // Applies the at-least-one-format rule to the saved states before the screen is shown.
        updateDependentSwitches()


        val prefFeedback = screen.findPreference("preferences_feedback")
        prefFeedback?.onPreferenceClickListener = this

        val about = screen.findPreference("preferences_about")
        about?.onPreferenceClickListener = this

        val continuousScanning = screen.findPreference("preferences_continuous_scanning")
        continuousScanning?.apply { onPreferenceClickListener = this@SettingsFragment }

        premiumPreference = screen.findPreference("preferences_premium")
        premiumPreference?.apply {
            onPreferenceClickListener = this@SettingsFragment
            // Runs inside apply, so removal is attempted only when the premium preference exists.
            removePremiumPreferenceIfNeeded()
        }

        // The URL listener can reject a value before it is saved. A preference that is not an
        // EditTextPreference gets no listener.
        val customProductSearch = screen.findPreference("preferences_custom_product_search")
        (customProductSearch as? EditTextPreference)?.onPreferenceChangeListener =
            UrlValidationListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View? = super.onCreateView(inflater, container, savedInstanceState)
        view?.setBackgroundResource(R.color.default_background)
        val topMenu =
            inflater.inflate(R.layout.include_top_menu, view as? ViewGroup, false)
        topMenu.findViewById<TextView>(R.id.top_menu_title).setText(R.string.tab_name_setting)
        topMenu.findViewById<View>(R.id.top_menu_close).setOnClickListener {
            (activity as? MainActivity)?.popFragment()
        }
        (view as? ViewGroup)?.addView(topMenu, 0)

        val listView = view?.findViewById<View>(android.R.id.list) as? ListView

        if (listView != null) {
            this.listView = listView
            // The badge insertion is queued on the list view, so it runs after the rows exist.
            addPremiumBadge("preferences_continuous_scanning")
            val dimenUtils = DimenUtils.getInstance()
            listView.divider =
                ColorDrawable(dimenUtils.getColor(R.color.setting_list_item_dividing))
            listView.dividerHeight = ScreenUtils.dpToPx(1f)
            val paddingHorizontal = ScreenUtils.dpToPx(20f)
            listView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
        }
        return view
    }

    private inner class UrlValidationListener : Preference.OnPreferenceChangeListener {
        override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
            // Returning false discards the new value, so the stored search URL stays unchanged.
            if (!isValidUrl(newValue)) {
                val builder = AlertDialog.Builder(activity)
                builder.setTitle(R.string.msg_error)
                builder.setMessage(R.string.msg_invalid_value)
                builder.setCancelable(true)
                builder.show()
                return false
            }
            return true
        }

        private fun isValidUrl(o: Any?): Boolean {
            // Null and empty values pass, which lets the user clear the custom search.
            if (o == null) return true
            val s = o.toString()
            if (s.isEmpty()) return true
            // Strip the %s/%t/%f placeholders before checking for a URI scheme
            val stripped = s.replace(Regex("%[st]"), "")
                .replace(Regex("%f(?![0-9a-f])"), "")
            // Example: "x:find?q=%s" becomes "x:find?q=", whose scheme is "x", so it passes.
            // "search %s" becomes "search ", whose space makes URI throw, so it fails.
            return try {
                URI(stripped).scheme != null
            } catch (ignored: URISyntaxException) {
                false
            }
        }
    }

    private fun removePremiumPreferenceIfNeeded() {
        // The entry is removed only when billing is disabled and no purchase exists, so buyers
        // keep it.
        if (!BillingManager.isEnabled() && !BillingManager.hasPurchased()) {
            val screen = preferenceScreen
            if (screen is PreferenceGroup) {
                screen.removePreference(premiumPreference)
            }
        }
    }

    private fun addPremiumBadge(key: String) {
        // shouldLockFeatures is true when billing is disabled or already purchased. The badge is
        // therefore added only while billing is enabled and nothing is bought.
        if (shouldLockFeatures()) {
            return
        }
        // The safe call skips posting when listView is null, so the !! only runs on a set value.
        listView?.post(PremiumBadgeRunnable(listView!!, this, key))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Repeats the onCreate removal check on each visibility change, but only while billing is
        // disabled.
        if (!BillingManager.isEnabled()) {
            removePremiumPreferenceIfNeeded()
        }
    }

    override fun onPreferenceTreeClick(preferenceScreen: PreferenceScreen?, preference: Preference): Boolean {
        // Queues the badge insertion again on every tree click. The three-child check in
        // PremiumBadgeRunnable keeps a row from getting a second badge.
        addPremiumBadge("preferences_continuous_scanning")
        return super.onPreferenceTreeClick(preferenceScreen, preference)
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        when (preference?.key) {
            "preferences_feedback" -> {
                // Both helper fields are assigned before sendFeedback is called with the
                // application context.
                FeedbackHelper.feedbackAppName = AppContext.getAppContext().getString(R.string.app_name2)
                FeedbackHelper.feedbackEmail = "support@feedback.example"
                FeedbackHelper.sendFeedback(AppContext.getAppContext())
                return true

            }

            "preferences_about" -> {
                // Falls back to the application context when the fragment has no context.
                AboutActivity.start(context ?: AppContext.getAppContext())
                return true
            }

            "preferences_premium" -> {
                BillingActivity.startBillingEnter(context ?: AppContext.getAppContext(), "setting_premium")
                return true
            }
            "preferences_continuous_scanning" -> {
                // locked is true only while billing is enabled and no purchase exists, which is
                // the opposite of shouldLockFeatures.
                val locked = !shouldLockFeatures()
                var isChecked = false

                val screen = preferenceScreen
                val adapter = screen.rootAdapter
                val count = adapter.count
                var index = 0

                // Scans the flattened adapter for the continuous-scanning switch. When locked, the
                // switch is forced off. Otherwise its state after the click is read so the
                // matching event can be chosen.
                while (index < count) {
                    val item = preferenceScreen.rootAdapter.getItem(index)
                    if (item is CustomSwitchPreference) {
                        if (item.key == "preferences_continuous_scanning") {
                            if (locked) {
                                item.isChecked = false
                            } else {
                                isChecked = item.isChecked
                            }
                            break
                        }
                    }
                    index++
                }
                // Each branch logs exactly one event. A locked tap also opens billing, tagged with
                // this entry source.
                if (locked) {
                    EventReporter.logEvent(
                        "continuous_scanning_jump_subscribe",
                        "show",
                        "1"
                    )
                    BillingActivity.startBillingEnter(context ?: AppContext.getAppContext(), "settings_continuous_scanning")
                } else if (isChecked) {
                    EventReporter.logEvent(
                        "continuous_scanning_switch_on",
                        "click",
                        "1"
                    )
                } else {
                    EventReporter.logEvent(
                        "continuous_scanning_switch_off",
                        "click",
                        "1"
                    )
                }
            }
        }
        // The continuous-scanning branch falls through to here and returns false, the same as
        // unmatched keys.
        return false
    }

    private fun shouldLockFeatures(): Boolean {
        return !BillingManager.isEnabled() || BillingManager.hasPurchased()
    }

    private fun findTwoStatePreferences(
        screen: PreferenceScreen,
        vararg keys: String
    ): Array<TwoStatePreference?> {
        // The result keeps the order of the keys. For example, six keys give six slots even if
        // some are null.
        val out = arrayOfNulls<TwoStatePreference>(keys.size)
        var index = 0
        for (key in keys) {
            val pref = screen.findPreference(key)
            out[index++] = if (pref is TwoStatePreference) pref else null
        }
        return out
    }

    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String
    ) {
        // A change to any key, not only a decode switch, re-runs the rule.
        updateDependentSwitches()
    }

    // Keeps at least one decode format enabled by locking the last checked switch
    private fun updateDependentSwitches() {
        val checked = ArrayList<TwoStatePreference>(switchPreferences!!.size)
        for (pref in switchPreferences!!) {
            if (pref != null && pref.isChecked) checked.add(pref)
        }
        // Example: with only QR checked the size is 1, so QR is disabled and cannot be unchecked
        // while the other five stay enabled. With two checked, all six are enabled.
        val allowMultiple = checked.size > 1
        for (pref in switchPreferences!!) {
            // Unchecked switches always stay enabled. Only a sole checked switch is disabled.
            pref?.isEnabled = allowMultiple || !checked.contains(pref)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the cache whenever the fragment's view is destroyed.
        clearCache()
    }


    override fun clearCache() {
        cache?.clear()
    }

    companion object
}
