/*
 * Loads a Mobfox native ad and exposes its parts through ViewProvider. When the load succeeds, the
 * text and image URL maps are copied from the SDK, and the getters read fixed keys from them.
 * registerView wires the host's views to the ad and reports a show. unregisterView2 reports a
 * close and destroys the loader, while destroyAd releases the SDK object and clears both maps.
 */
package com.Z.B.B.B.mobfox

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.AdViewHolder
import com.Z.core.config.view.ViewProvider
import com.Z.B.B.B.mobfox.MobfoxAds.DefaultAdOption
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.MobfoxSDK.MFXNative

class MobfoxNative(context: Context, adOption: DefaultAdOption) : BaseAdLoader(adOption), ViewProvider {

    private val tag: String = MobfoxNative::class.java.name
    private val context: Context = if (context is Activity) context else AppContext.getAppContext()

    /**
     * Filled only in onNativeLoaded and cleared in destroyAd; while it is null, each text getter
     * returns null and the rating is 0.
     */
    private var texts: Map<String, String>? = null

    private var imageUrls: Map<String, String>? = null

    init {
        MobfoxAds.init(this.context)
    }

    override fun doLoad() {
        if (!MobfoxAds.isInitialized()) {
            onError2("no init")
            return
        }
        val mn = MobfoxSDK.createNative(context, requestId, object : MobfoxSDK.MFXNativeListener{
            override fun onNativeLoadFailed(mfxNative: MobfoxSDK.MFXNative?, error: String?) {
                Logger.log(tag, "load failed: ${error?:"unknown"}")
                onError2(error?:"unknown")
            }

            override fun onNativeLoaded(mfxNative: MobfoxSDK.MFXNative?) {
                Logger.log(tag, "loaded")
                if (mfxNative == null) {
                    onError2("loaded but obj is null")
                    return
                }
                // Both maps are stored before onLoaded, so the getters already have data when the
                // host learns the ad is ready.
                texts = MobfoxSDK.getNativeTexts(mfxNative)
                imageUrls = MobfoxSDK.getNativeImageUrls(mfxNative)
                onLoaded(mfxNative)
            }

            override fun onNativeImagesReady(mfxNative: MobfoxSDK.MFXNative?) {
                Logger.log(tag, "images ready")
            }

            override fun onNativeClicked(mfxNative: MobfoxSDK.MFXNative?) {
                Logger.log(tag, "clicked")
                onClick2()
            }
        })
        MobfoxSDK.loadNative(mn)
    }

    override fun getTitle(): String? {
        return texts?.get("title")
    }

    override fun getCallToAction(): String? {
        return texts?.get("ctatext")
    }

    override fun getBody(): String? {
        return texts?.get("desc")
    }

    override fun getStarRating(): Float {
        // A missing or unparseable rating gives 0f; for example, "4.5" gives 4.5f and "n/a" gives
        // 0f.
        return texts?.get("rating")?.toFloatOrNull()?:0f
    }

    override fun getMainImageUrl(): String? {
        return imageUrls?.get("main")
    }

    override fun getIconUrl(): String? {
        return imageUrls?.get("icon")
    }

    override fun getAdIcon(): Drawable? {
        return null
    }

    override fun getMediaView(): View? {
        return null
    }

    override fun getPrivacyDrawable(): Drawable? {
        return null
    }

    override fun prepareView(view: View?) {
    }

    override fun destroyAd(ad: Any) {
        if (ad != null && ad is MFXNative) {
           MobfoxSDK.releaseNative(ad)
        }
        // The maps are cleared whatever type ad has, so the getters return null or 0 afterwards.
        imageUrls = null
        texts = null
    }

    override fun registerView(parentView: View, titleView: View?, clickableViews: List<View?>?, holder: AdViewHolder?) {
        super.registerView(parentView, titleView, clickableViews, holder)
        val mn = adObject as? MFXNative
        // Nothing is wired and no show is reported when adObject is not an MFXNative.
        mn?.let {
            MobfoxSDK.registerNativeForInteraction(context, it, parentView)
            // One listener is shared by the title and every non-null clickable view, and each
            // click reports a call-to-action click on this ad.
            val listener = MobfoxNativeClickListener(it)
            if (titleView != null) {
                titleView.setOnClickListener(listener)
            }
            if (clickableViews != null && !clickableViews.isEmpty()) {
                for (view in clickableViews) {
                    view?.setOnClickListener(listener)
                }
            }
            // Registering the views is what counts as a show for this format.
            onShow()
        }
    }

    override fun unregisterView2() {
        super.unregisterView2()
        // A Kotlin assert, checked only when JVM assertions are enabled.
        assert(adObject == null || adObject is MFXNative)
        // The close is reported before destroy2 tears the loader down, so unregistering ends the
        // ad.
        onClose()
        destroy2()
    }

    override val type: Int get() {
        return 153
    }
}
