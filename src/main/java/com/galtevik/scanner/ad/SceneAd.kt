/*
 * Links BaseAd's scene, unit id and preload flag to a fresh AdLoader on each load. loadAd defers
 * to BaseAd first, then, for preloading ads loaded without force, runs the loader's frequency
 * checks and reports a "triggerfail" event with the reason when blocked. The load wraps the given
 * listener so each callback reaches this object's own handler, then the caller, then an event
 * under asEvent, with clickLabel appended to click and show events. The load id is kept in
 * showTag, showAd delegates to the current loader, and close drops it.
 */
package com.galtevik.scanner.ad

import android.content.Context
import com.Z.core.config.AdListener2
import com.Z.core.config.view.ConfigHost

/**
 * Base for scene-based in-app ads.
 */
open class SceneAd(
    scene: String,
    private val asEvent: String,
    adType: Int,
    unitId: String,
    preload: Boolean,
) : BaseAd(scene, adType, unitId, preload) {

    private var loader: AdLoader? = null
    var clickLabel: String? = null

    override fun loadAd(listener: AdListener2?, force: Boolean): Boolean {
        if (!super.loadAd(listener, force)) return false

        // The new loader is stored before the frequency check, so a blocked load still replaces
        // any earlier loader.
        val l = AdLoader(scene).also { loader = it }
        // Frequency limits apply only to non-forced loads of preloading ads
        if (!force && preload) {
            val canShow = l.checkCanShow()
            if (!canShow.first) {
                AdConfig2.instance.trackEvent(
                    asEvent, "triggerfail", "inappad:${canShow.second}"
                )
                return false
            }
        }

        l.setTimeout(5000L)
        // A null unitId is sent as an empty string.
        showTag = (l.loadWithListener(
            unitId ?: "",
            object : AdListener2 {
                override fun onRewarded2(s: String, i: Int) {
                    this@SceneAd.onRewarded2(s, i)
                    listener?.onRewarded2(s, i)
                }

                override fun onClick(ad: ConfigHost) {
                    this@SceneAd.onClick(ad)
                    listener?.onClick(ad)
                    AdConfig2.instance.trackEvent(
                        asEvent, "action",
                        "_click" + (if (clickLabel != null) clickLabel!! else "")
                    )
                }

                override fun onClose(ad: ConfigHost) {
                    this@SceneAd.onClose(ad)
                    listener?.onClose(ad)
                    // Closing also runs close, which destroys the ad and drops the loader; a later
                    // showAd then just runs done.
                    close()
                }

                override fun onFill(ad: ConfigHost) {
                    this@SceneAd.onFill(ad)
                    listener?.onFill(ad)
                    AdConfig2.instance.trackEvent(asEvent, "action", "_fill")
                }

                override fun onRequest() {
                    this@SceneAd.onRequest()
                    listener?.onRequest()
                    AdConfig2.instance.trackEvent(asEvent, "action", "_request")
                }

                override fun onError2(err: String) {
                    this@SceneAd.onError2(err)
                    listener?.onError2(err)
                    AdConfig2.instance.trackEvent(
                        asEvent, "action", "_falid", "aderror", err
                    )
                }

                override fun onShow(ad: ConfigHost) {
                    this@SceneAd.onShow(ad)
                    listener?.onShow(ad)
                    AdConfig2.instance.trackEvent(
                        asEvent, "action",
                        "_show" + (if (clickLabel != null) clickLabel!! else "")
                    )
                }
            }
        ))
        val tag = showTag
        // A load counts as started only when AdManager returned a non-empty id, and only then is
        // "_load" tracked.
        val loaded = !(tag == null || tag.isEmpty())
        if (loaded) {
            AdConfig2.instance.trackEvent(asEvent, "action", "_load")
        }
        return loaded
    }

    /**
     * True only while a loader exists and its ad id is ready in the default AdManager; false after
     * close.
     */
    override fun isShowing(): Boolean = loader?.isLoaded() == true

    override fun showAd(context: Context, done: Runnable?, canCancel: Boolean): Boolean? {
        var r = false
        if (loader != null) {
            // canCancel is passed as checkLoaded, so true arms the 10 second release after a
            // successful show; with no loader, done runs and false is returned.
            r = loader?.show(context, done, canCancel) ?: false
        } else {
            done?.run()
        }
        return r
    }

    /**
     * BaseAd's close runs first, then the loader's ad is destroyed by id before the reference is
     * dropped.
     */
    override fun close() {
        super.close()
        loader?.clear()
        loader = null
    }
}
