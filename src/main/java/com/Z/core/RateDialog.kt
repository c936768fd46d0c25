/*
 * Builds a five-star rating prompt in code and records each showing. RateHelper keeps the prompt's
 * state in the "rate_dialog" store (shown count, last version shown, rated flag) so callers can
 * decide whether to prompt again. showRateDialog routes the store button, the later button and
 * star taps to a RateListener.
 */
package com.Z.core

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import com.android.absbase.AppContext
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.Prefs
import com.dorbetor.rules.FeatureConfig
import com.gardadex.ConfigManager
import com.galtevik.scanner.R

/**
 * Base of the app's rate prompt: [helper] keeps what came of the prompt and shows it; a
 * [RateListener] hears each choice.
 */
open class RateDialog {

    /**
     * showRateDialog acts only on the result of handleStoreRate; whatever handleStarRating and
     * handleLater return is ignored.
     */
    interface RateListener {
        fun onShown()

        /** The user chose to rate in the store; false lets the dialog open the store page. */
        fun handleStoreRate(): Boolean

        fun handleStarRating(rate: Int): Boolean

        /**
         * Leaves the rated flag unset, so the prompt may be offered again.
         */
        fun handleLater(): Boolean
    }

    val helper = RateHelper()

    class RateHelper {
        private val prefs: Prefs
            get() = Prefs.get("rate_dialog")

        /** How often the prompt has been shown. */
        val rateCount: Int
            get() = prefs.getInt("rate_count", 0)

        /** True once the user has rated (in the store or with stars): no second rating is asked. */
        fun shouldRateAgain(): Boolean = prefs.getBoolean("rated", false)

        /** True when the prompt was already shown for this version of the package. */
        fun isSameVersion(packageName: String): Boolean =
            prefs.getString("rate_version", null) == versionOf(packageName)

        /** The remote rules of the prompt ("ar" turns it on): FeatureConfig under config id 13. */
        fun getRateConfig(): FeatureConfig.FeatureConfigData? =
            ConfigManager.instance.getConfig(13, FeatureConfig::class.java)

        fun showRateDialog(context: Context, packageName: String, listener: RateListener) {
            val ratingBar = RatingBar(context)
            ratingBar.numStars = 5
            // Whole-star steps, so toInt() below loses nothing: tapping the third star gives 3.0f,
            // reported as 3.
            ratingBar.stepSize = 1f
            val frame = FrameLayout(context)
            frame.addView(ratingBar, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.rate_dialog_title)
                .setView(frame)
                .setPositiveButton(R.string.rate_dialog_store) { _, _ ->
                    prefs.putBoolean("rated", true)
                    // The rated flag is already set; a false result makes the dialog open the Play
                    // Store page for packageName itself.
                    if (!listener.handleStoreRate()) {
                        PackageUtils.openPlayStore(packageName)
                    }
                }
                .setNegativeButton(R.string.rate_dialog_later) { _, _ -> listener.handleLater() }
                .create()
            // Set after create() because it must dismiss the dialog; rating changes not made by
            // the user are ignored.
            ratingBar.setOnRatingBarChangeListener { _, rating, fromUser ->
                if (fromUser) {
                    prefs.putBoolean("rated", true)
                    dialog.dismiss()
                    listener.handleStarRating(rating.toInt())
                }
            }
            dialog.show()
            // Recorded after show() whatever the user picks; for example, the third showing writes
            // rate_count 3 along with the current version name.
            prefs.putInt("rate_count", rateCount + 1)
            prefs.putString("rate_version", versionOf(packageName))
            listener.onShown()
        }

        private fun versionOf(packageName: String) =
            PackageUtils.getVersionName(AppContext.getAppContext(), packageName)
    }
}
