/*
 * Shows MoPub rewarded videos through the static MoPubRewardedVideos API. init initializes that
 * API with an Activity. doLoad installs a listener that forwards load success, load failure,
 * close, start and completion to onLoaded, onError2, onClose, onShow and onRewarded2. It then
 * either reports a video that is already available or requests one for requestId. The listener
 * does not compare adUnitId with requestId, so it reports events for any unit. proceed shows the
 * video on the main thread only when one is available and state is 3.
 */
package com.Z.B.B.B.factory

import android.app.Activity
import android.content.Context
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible
import com.android.absbase.helper.log.Logger
import com.android.absbase.AppContext
import com.mopub.common.MoPubReward
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubRewardedVideoListener
import com.mopub.mobileads.MoPubRewardedVideoManager
import com.mopub.mobileads.MoPubRewardedVideos

class MoPubRewardedAd constructor(mContext: Context) : BaseAdLoader(), Dismissible  {
    /**
     * Kept as passed, not as the application context, because init and proceed use it directly
     * when it is an Activity.
     */
    private val appContext = mContext

    private val logTag = MoPubRewardedAd::class.java.name

    init {
        // An Activity is required. This uses the given context if it is one, otherwise
        // AppContext.getCurrentActivity()?.get(). The cast throws if neither is an Activity.
        MoPubRewardedVideos.initializeRewardedVideo((if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()) as Activity)

    }

    override fun doLoad() {
        MoPubRewardedVideos.setRewardedVideoListener(object : MoPubRewardedVideoListener {
            override fun onRewardedVideoLoadSuccess(adUnitId: String) {
                if (isDebug) {
                    Logger.log(logTag, "load success: $adUnitId")
                }
                // No ad object comes with this callback, so the loader itself is passed to
                // onLoaded.
                onLoaded(this@MoPubRewardedAd)
            }

            override fun onRewardedVideoLoadFailure(adUnitId: String, errorCode: MoPubErrorCode) {
                if (isDebug) {
                    Logger.log(logTag, "load failure: $adUnitId, $errorCode")
                }
                onError2(errorCode.toString())
            }

            override fun onRewardedVideoClosed(adUnitId: String) {
                if (isDebug) {
                    Logger.log(logTag, "closed: $adUnitId")
                }
                onClose()
            }

            override fun onRewardedVideoStarted(adUnitId: String) {
                if (isDebug) {
                    Logger.log(logTag, "video started: $adUnitId")
                }
                onShow()
            }

            override fun onRewardedVideoCompleted(adUnitIds: Set<String>, reward: MoPubReward) {
                if (isDebug) {
                    Logger.log(logTag, "video completed: $adUnitIds, $reward")
                }
                onRewarded2(reward.label, reward.amount)
            }

            // Playback errors are only logged, and only when isDebug is set; no base-class
            // callback follows.
            override fun onRewardedVideoPlaybackError(adUnitId: String, errorCode: MoPubErrorCode) {
                if (isDebug) {
                    Logger.log(logTag, "playback error: $adUnitId, $errorCode")
                }
            }

        })

        // A null requestId is treated as "". A video already available for the unit is reported at
        // once instead of requesting another.
        if (MoPubRewardedVideos.hasRewardedVideo(requestId ?: "")) {
            onLoaded(this)
        }
        else {
            MoPubRewardedVideos.loadRewardedVideo(requestId ?: "")
        }
    }

    /**
     * Ignores adObject and only removes the static listener.
     */
    override fun destroyAd(adObject: Any) {
        MoPubRewardedVideos.setRewardedVideoListener(null)
    }

    override val type: Int get() {
        return 33
    }

    override fun proceed() {
        // Does nothing when requestId is null. Inside apply, this is the requestId string, which
        // is passed to showRewardedVideo as the ad unit.
        requestId?.apply {
            if (MoPubRewardedVideos.hasRewardedVideo(this) && state == 3) {
                runOnMainThread {
                    try {
                        // Chooses the Activity the same way as init. A failed cast throws inside
                        // the try, is caught, and leads to destroy2.
                        MoPubRewardedVideoManager.updateActivity((if (appContext is Activity) appContext else AppContext.getCurrentActivity()?.get()) as Activity)
                        MoPubRewardedVideos.showRewardedVideo(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        destroy2()
                    }
                }
            }
        }
    }
}
