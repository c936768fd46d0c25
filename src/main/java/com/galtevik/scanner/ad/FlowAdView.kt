/*
 * Holds one AdContainer and listens for it to fill. When it fills, its only child becomes the
 * container's ad view, inflated from adLayoutId. bindAd draws at once if the ad is ready, and
 * onDismiss draws again on the main thread when the ad fills later.
 */
package com.galtevik.scanner.ad

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * An ad place: shows the ad of its AdContainer in the layout adLayoutId once the container's
 * request has filled (the container's dismiss()).
 */
class FlowAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), AdContainer.DismissListener {

    companion object {
        /** A new FlowAdView added to [parent]. */
        @JvmStatic
        fun create(parent: ViewGroup): FlowAdView =
            FlowAdView(parent.context).also { parent.addView(it) }
    }

    /**
     * 0 means no layout yet, and showAd draws nothing until a layout id is set.
     */
    var adLayoutId: Int = 0

    private var adHelper: AdContainer? = null

    /**
     * Only attaches and listens; a later fill reaches onDismiss, but nothing is drawn here.
     */
    fun setAdHelper(helper: AdContainer) {
        adHelper = helper
        helper.setListener(this)
    }

    /** Shows the container's ad now if it has filled, else when it fills. */
    fun bindAd(helper: AdContainer) {
        setAdHelper(helper)
        showAd()
    }

    override fun onDismiss() {
        // Posted: the screen hands the container its unit id right after the request returns.
        Handler(Looper.getMainLooper()).post { showAd() }
    }

    /**
     * Draws only when both a layout and a filled ad are present. It removes any earlier ad view
     * first, so repeated calls replace the view instead of stacking them.
     */
    private fun showAd() {
        val helper = adHelper ?: return
        if (adLayoutId == 0 || !helper.isLoaded()) return
        removeAllViews()
        addView(helper.createView(adLayoutId))
    }
}
