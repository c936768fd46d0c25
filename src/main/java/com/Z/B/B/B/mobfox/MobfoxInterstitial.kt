/*
 * Loads a full-screen Mobfox interstitial and shows it on request through proceed, mapping SDK
 * callbacks onto the BaseAdLoader events. Loading creates and starts the SDK interstitial in one
 * step. Showing is posted to the main thread and then passed to runWhenReady with the loader's
 * context; if the show fails, the error is logged and tracked, and the loader ends in destroy2.
 */
package com.Z.B.B.B.mobfox

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.Z.B.B.B.mobfox.MobfoxAds.DefaultAdOption
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.MobfoxSDK.MFXInterstitial

class MobfoxInterstitial(context: Context, adOption: DefaultAdOption) : BaseAdLoader(adOption), AdGate {
    private val tag: String = MobfoxInterstitial::class.java.name
    /**
     * An Activity is kept as given; any other context falls back to the app context.
     */
    private val context: Context = if (context is Activity) context else AppContext.getAppContext()

    init {
        MobfoxAds.init(this.context)
    }

    protected fun isConfigEnabled(): Context {
        return context
    }

    override fun proceed() {
        val obj = adObject
        // Does nothing unless an MFXInterstitial is held and state equals 3; in every other case
        // the call returns silently.
        if (obj is MFXInterstitial && state == 3) {
            runOnMainThread(Runnable {
                // The callshow event is tracked before the show attempt, so it is recorded even if
                // showInterstitial throws.
                trackEvent(requestId, "callshow")
                runWhenReady(isConfigEnabled(), Runnable {
                    try {
                        MobfoxSDK.showInterstitial(obj)
                    } catch (th: Exception) {
                        th.printStackTrace()
                        // A failed show is recorded with its message, and the loader is torn down
                        // through destroy2.
                        trackError(requestId, "show error:" + th.message)
                        destroy2()
                    }
                })
            })
        }
    }

    override fun doLoad() {
        if (!MobfoxAds.isInitialized()) {
            onError2("no init")
            return
        }
        MobfoxSDK.loadInterstitial(MobfoxSDK.createInterstitial(context, requestId, object : MobfoxSDK.MFXInterstitialListener{
            override fun onInterstitialClicked(mfxInterstitial: MFXInterstitial?, s: String?) {
                Logger.log(tag, "clicked: $s")
                onClick2()
            }

            override fun onInterstitialFinished(mfxInterstitial: MFXInterstitial?) {
                Logger.log(tag, "finished")
            }

            override fun onInterstitialClosed(mfxInterstitial: MFXInterstitial?) {
                Logger.log(tag, "closed")
                onClose()
            }

            override fun onInterstitialShown(mfxInterstitial: MFXInterstitial?) {
                Logger.log(tag, "shown")
                onShow()
            }

            override fun onInterstitialLoaded(mfxInterstitial: MFXInterstitial?) {
                Logger.log(tag, "loaded")
                // A null object on success is turned into an error, so onLoaded always gets a real
                // interstitial.
                if (mfxInterstitial == null) {
                    onError2("loaded but obj is null")
                    return
                }
                onLoaded(mfxInterstitial)
            }

            override fun onInterstitialLoadFailed(mfxInterstitial: MFXInterstitial?, error: String?) {
                Logger.log(tag, "load failed: $error")
                onError2(error?:"unknown")
            }
        }))
    }

    override fun destroyAd(ad: Any){
        if (ad is MFXInterstitial) {
           MobfoxSDK.releaseInterstitial(ad)
        }
    }

    override val type: Int get() {
        return 152
    }
}
