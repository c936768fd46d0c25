/*
 * Asset-based ad contract: the texts and star rating are required, and every image, view and
 * privacy hook defaults to null or a no-op. bindAdView is the binding entry point: it calls
 * prepareView, then returns the same view.
 */
package com.Z.core.config.view

import android.graphics.drawable.Drawable
import android.view.View

/**
 * A loaded native ad: its assets, which the app lays out in its own views and then binds
 * (bindAdView, registerView).
 */
interface ViewProvider {
    fun getTitle(): String?

    fun getBody(): String?

    fun getCallToAction(): String?

    fun getStarRating(): Float

    fun getIconUrl(): String? = null

    fun getMainImageUrl(): String? = null

    fun getAdIcon(): Drawable? = null

    fun getIcon(): Drawable? = null

    fun getMainImageDrawable(): Drawable? = null

    fun getPrivacyDrawable(): Drawable? = null

    fun getPrivacyIcon(): Drawable? = null

    fun getMediaView(): View? = null

    /** The network's own ready-made view for the ad, if it has one. */
    fun createAdView(): View? = null

    fun createPrivacyIcon(): View? = null

    /**
     * Does nothing by default, so bindAdView passes the view through untouched.
     */
    fun prepareView(view: View?) {}

    /** Prepares [view] for this ad and hands it back. */
    fun bindAdView(view: View?): View? {
        prepareView(view)
        return view
    }
}
