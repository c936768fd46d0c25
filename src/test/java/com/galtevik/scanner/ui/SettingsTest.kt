/*
 * Robolectric tests that reach SettingsFragment the way a user does, through MainActivity's
 * top-bar icon. They click its rows through the list view so the fragment's own click handling
 * runs. Results are read from the default shared preferences, from the starts that Robolectric's
 * shadows record and from the latest dialog. The rate-prompt test reruns the application's
 * onCreate to count launches.
 */
package com.galtevik.scanner.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.preference.EditTextPreference
import android.preference.Preference
import android.preference.PreferenceManager
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.android.absbase.AppContext
import com.android.absbase.utils.Prefs
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.function.billing.PurchaseRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /**
     * A getter, so each use looks up the default preferences of the application Robolectric built
     * for the current test.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun pointAppContextAtThisTestsApplication() {
        // AppContext keeps the first test's application; feedback starts from it.
        ReflectionHelpers.setStaticField(AppContext::class.java, "applicationContext", RuntimeEnvironment.getApplication())
    }

    /** Opens the settings page from the main screen's top-bar icon, as the user does. */
    private fun openSettings(fullList: Boolean = false): SettingsFragment {
        // Written before the activity is built so the settings page opens with this flag; the
        // product-search test needs it on to find its entry.
        ScannerPrefs.isScvFlag = fullList
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.iv_top_bar_right_icon).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains the starts recorded on the main activity, so a later nextStartedActivity read
        // sees only what the settings clicks start.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main.fragmentManager.findFragmentById(R.id.main_fragment_overlay) as SettingsFragment
    }

    private fun click(settings: SettingsFragment, key: String) {
        val adapter = settings.preferenceScreen.rootAdapter
        // Finds the row's position by key in the root adapter, then clicks it through the list as
        // a tap would; first throws when no shown row has the key.
        val position = (0 until adapter.count).first { (adapter.getItem(it) as? Preference)?.key == key }
        settings.view!!.findViewById<ListView>(android.R.id.list).performItemClick(null, position, adapter.getItemId(position))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun turningOffAllDecodeFormatsButOneKeepsThatOneOn() {
        val settings = openSettings()
        val others = listOf("1D_product", "1D_industrial", "QR", "Data_Matrix", "Aztec").map { "preferences_decode_$it" }
        others.forEach { click(settings, it) }
        click(settings, "preferences_decode_PDF417")
        // The default true makes a missing key fail this check, so each format must actually be
        // stored as false.
        others.forEach { assertFalse(it, prefs.getBoolean(it, true)) }
        assertTrue(prefs.getBoolean("preferences_decode_PDF417", false))

        // A second format on frees the last one again.
        click(settings, "preferences_decode_QR")
        click(settings, "preferences_decode_PDF417")
        assertFalse(prefs.getBoolean("preferences_decode_PDF417", true))
    }

    @Test
    fun continuousScanningWithoutAPurchaseOpensThePaywallAndStaysOff() {
        PurchaseRepository.updatePurchases(emptyList())
        val settings = openSettings()
        click(settings, "preferences_continuous_scanning")
        assertEquals(BillingActivity::class.java.name, shadowOf(settings.activity).nextStartedActivity.component?.className)
        // Default true again, so this passes only when the key is stored as false, not merely
        // absent.
        assertFalse(prefs.getBoolean("preferences_continuous_scanning", true))
    }

    @Test
    fun feedbackStartsAMailToTheFeedbackAddressWithTheAppDetails() {
        click(openSettings(), "preferences_feedback")
        // Read from the application's shadow, so this holds only while the before hook points
        // AppContext at this test's application.
        val mail = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:support@feedback.example", mail.dataString)
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Version: 1.0-1"))
    }

    @Test
    fun aProductSearchUrlWithoutASchemeIsRefused() {
        val settings = openSettings(fullList = true)
        val search = settings.preferenceScreen.findPreference("preferences_custom_product_search") as EditTextPreference
        // Clicks the row to open its dialog, types the URL, presses the positive button, then
        // idles so the change handling runs.
        fun enter(url: String) {
            click(settings, search.key)
            search.editText.setText(url)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        enter("example.com/search?q=%s")
        // With no scheme the key stays unset and the dialog stays open, so the value was refused
        // rather than saved.
        assertNull(prefs.getString(search.key, null))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        enter("https://example.com/search?q=%s")
        assertEquals("https://example.com/search?q=%s", prefs.getString(search.key, null))
    }

    @Test
    fun aboutShowsTheVersionOpensThePrivacyLinkAndNineQuickTapsSetTheFlag() {
        val settings = openSettings()
        click(settings, "preferences_about")
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(settings.activity).nextStartedActivity).setup().get()
        val version = about.findViewById<TextView>(R.id.about_version)
        assertEquals("V1.0", version.text.toString())

        about.findViewById<TextView>(R.id.about_privacy).performClick()
        val link = shadowOf(about).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https", link.data?.scheme)

        // Eight taps leave the flag off and the ninth sets it; the flag starts off because
        // openSettings() wrote false.
        repeat(8) { version.performClick() }
        assertFalse(ScannerPrefs.isScvFlag)
        version.performClick()
        assertTrue(ScannerPrefs.isScvFlag)
    }

    @Test
    fun theRatePromptShowsFromTheSecondLaunchOfTheDayOncePerVersion() {
        // Both the default store and the rate_dialog store are emptied, so nothing left by earlier
        // tests decides whether the prompt shows.
        Prefs.get().edit().clear().commit()
        Prefs.get("rate_dialog").edit().clear().commit()
        val app = RuntimeEnvironment.getApplication()
        app.onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())

        app.onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Each onCreate followed by a MainActivity setup counts as one launch. reset() forgets the
        // shown dialog, so the null check below sees only the third launch, which stays silent
        // because this version has already prompted.
        ShadowDialog.reset()
        app.onCreate()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(ShadowDialog.getLatestDialog())
    }
}
