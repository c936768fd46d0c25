/*
 * Wraps Audience Network access for the Facebook loaders: a volatile flag marks initialization,
 * releaseView tears down media views, and showAd runs a one-shot test interstitial. isSupported
 * needs both the flag and the OS level, and unsupportedError hands back one shared error object.
 * Each showAd call builds a new interstitial that destroys itself on error or on dismissal.
 */
package com.Z.B.B.B.facebook

import android.os.Build
import android.view.View
import android.view.ViewGroup
import com.android.absbase.AppContext
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener

/**
 * Shared Audience Network helpers for the Facebook loaders.
 */
object FacebookUtils {
    val UNSUPPORTED_FACEBOOK_AD_ERROR = AdError(AdError.INTERNAL_ERROR_CODE, "facebook ads not supported")

    /** The Audience Network test ad for the about screen's debug call. */
    private const val TEST_PLACEMENT = "IMG_16_9_APP_INSTALL#YOUR_PLACEMENT_ID"

    /**
     * Volatile so a flag set on one thread is seen by isSupported on another.
     */
    @Volatile
    private var initialized = false

    fun initialize() {
        initialized = true
    }

    fun ensureInitialized() {
        if (!initialized) initialize()
    }

    /** True once initialized, on API 15 or later as Audience Network needs. */
    fun isSupported(): Boolean = initialized && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1

    fun unsupportedError(): AdError = UNSUPPORTED_FACEBOOK_AD_ERROR

    /** Views handed back to a native loader are released the same way. */
    fun prepareView(view: View?) = releaseView(view)

    /**
     * Only a MediaView is detached from its parent and destroyed; other views are left untouched.
     */
    fun releaseView(view: View?) {
        // Any other view, or null, passes through with no effect.
        if (view is MediaView) {
            (view.parent as? ViewGroup)?.removeView(view)
            // The listener is cleared before destroy so the old listener gets no further calls.
            view.setListener(null as MediaViewListener?)
            view.destroy()
        }
    }

    /** Loads the test interstitial and shows it once loaded. */
    fun showAd() {
        val ad = InterstitialAd(AppContext.getAppContext(), TEST_PLACEMENT)
        ad.setAdListener(object : InterstitialAdListener {
            override fun onAdLoaded(loaded: Ad) { ad.show() }
            override fun onError(failed: Ad?, error: AdError?) = ad.destroy()
            override fun onInterstitialDismissed(closed: Ad) = ad.destroy()
            override fun onInterstitialDisplayed(shown: Ad) = Unit
            override fun onLoggingImpression(shown: Ad) = Unit
            override fun onAdClicked(clicked: Ad) = Unit
        })
        // The listener is set before loadAd so the load result cannot be missed.
        ad.loadAd()
    }
}
