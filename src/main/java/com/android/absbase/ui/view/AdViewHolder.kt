package com.android.absbase.ui.view

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.Z.core.config.AdManager
import com.Z.core.config.ResultPresenter
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.IconProvider
import com.Z.core.config.view.ViewProvider
import com.android.absbase.AppContext
import com.galtevik.scanner.R

/**
 * An ad layout (root BaseAdView) filled with one filled ad: a network's ready view (IconProvider)
 * replaces the layout's content; a native ad (ViewProvider) fills its title, body, button and icon
 * and is registered on the layout.
 */
class AdViewHolder private constructor(private val view: View) {

    companion object {
        @JvmStatic
        fun create(layoutId: Int, parent: ViewGroup?): AdViewHolder =
            AdViewHolder(LayoutInflater.from(parent?.context ?: AppContext.getAppContext()).inflate(layoutId, parent, false))
    }

    fun getView(): View = view

    fun getAdView(): BaseAdView? = view as? BaseAdView

    /** The Intent from ResultPresenter.createIntent; key_12 is the icon shown when the ad has none. */
    fun bind(intent: Intent) {
        val ad = AdManager.instance.getAd(intent.getStringExtra(ResultPresenter.EXTRA_UNIT_ID)) as? BaseAdLoader ?: return
        val root = getAdView() ?: return
        if (ad is IconProvider) {
            val adView = ad.getAdView() ?: return
            (adView.parent as? ViewGroup)?.removeView(adView)
            root.removeAllViews()
            root.addView(adView)
            return
        }
        if (ad !is ViewProvider) return
        val holder = object : com.Z.core.config.view.AdViewHolder(root) {}
        holder.titleView = root.findViewById<TextView>(R.id.ad_title)?.apply { text = ad.getTitle() }
        holder.bodyTextView = root.findViewById<TextView>(R.id.ad_body)?.apply { text = ad.getBody() }
        holder.ctaView = root.findViewById<TextView>(R.id.ad_cta)?.apply { text = ad.getCallToAction() }
        holder.iconImage = root.findViewById<ImageView>(R.id.ad_icon)?.apply {
            val icon = ad.getAdIcon() ?: ad.getIcon()
            if (icon != null) setImageDrawable(icon) else setImageResource(intent.getIntExtra("key_12", 0))
        }
        holder.iconView = holder.iconImage
        ad.bindAdView(root)
        ad.registerView(root, holder.iconImage, listOf(holder.ctaView, holder.titleView), holder)
        root.adViewInterface = BaseAdView.AdViewInterface { ad.unregisterView2() }
    }
}
