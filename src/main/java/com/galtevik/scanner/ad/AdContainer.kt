/*
 * Keeps one native ad unit's state: a unit id passed to the default AdManager, a lazily fetched
 * BaseAdLoader, and the view built from them. createView resolves the loader once, packs the unit
 * id, compact flag, mode and a default icon into an intent from ResultPresenter, binds it to an
 * AdViewHolder and returns the view detached from any parent. reset destroys the manager's ad for
 * the current unit id and clears the counters, flags and references but keeps the listener, so
 * setUnitId must be called again before the next createView.
 */
package com.galtevik.scanner.ad

import android.view.View
import android.view.ViewGroup
import com.Z.core.config.AdManager
import com.Z.core.config.ResultPresenter
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.ui.view.AdViewHolder
import com.android.absbase.ui.view.BaseAdView
import com.galtevik.scanner.R

/**
 * Reusable ad container holding a pre-loaded native ad view.
 */
class AdContainer {

    interface DismissListener {
        fun onDismiss()
    }

    private var listener: DismissListener? = null
    private var unitId: String? = null
    private var adView: View? = null
    private var baseAdView: BaseAdView? = null
    private var adSource: BaseAdLoader? = null
    private var adCallback: AdCallbacks.Callback? = null
    private var ready = false
    private var mode = 0
    private var compact = false
    private var showCount = 0
    private var fillCount = 0
    private var loadCount = 0
    private var clickCount = 0

    fun setListener(l: DismissListener?) {
        listener = l
    }

    fun getUnitId(): String? = unitId

    fun setUnitId(id: String?) {
        unitId = id
    }

    fun setReady(b: Boolean) {
        ready = b
    }

    fun isReady(): Boolean = ready

    /**
     * Removes the view from whatever parent holds it so it can be added to a new container, then
     * returns that same view, or null if none was built.
     */
    fun detachAdView(): View? {
        val parent = adView?.parent
        if (parent != null && parent is ViewGroup) {
            parent.removeView(adView)
        }
        return adView
    }

    fun reset() {
        // destroy must run while unitId still holds the id; clearing unitId first would pass null
        // to the manager.
        AdManager.instance.getDefault().destroy(unitId)
        adSource = null
        clickCount = 0
        showCount = 0
        fillCount = 0
        loadCount = 0
        mode = 0
        compact = false
        unitId = null
        ready = false
        adView = null
        // Destroys the bound ad view's interface but leaves the baseAdView reference set.
        baseAdView?.adViewInterface?.destroy()
        adCallback = null
    }

    fun isLoaded(): Boolean =
        AdManager.instance.getDefault().isReady(unitId)

    /**
     * The parameter shadows the loadCount field and only goes to AdViewHolder.create; the field is
     * not changed.
     */
    fun createView(loadCount: Int): View {
        if (adSource == null) {
            adSource = AdManager.instance.getDefault().getAd(unitId) as BaseAdLoader?
        }
        val holder = AdViewHolder.create(loadCount, null)
        val intent = ResultPresenter.createIntent(unitId, adSource)!!
        intent.putExtra("key_12", R.drawable.sc_ad_icon_default)
        intent.putExtra("key_7", compact)
        intent.putExtra("key_5", mode)
        holder.bind(intent)
        adView = holder.getView()
        baseAdView = holder.getAdView()
        // Detaching here lets the caller add the returned view to a fresh parent; the !! throws if
        // the holder produced no view.
        return detachAdView()!!
    }

    fun dismiss() {
        listener?.onDismiss()
    }
}
