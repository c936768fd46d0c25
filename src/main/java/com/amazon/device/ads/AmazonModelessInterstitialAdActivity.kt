/*
 * Shows one modeless interstitial ad full screen in its own activity. The companion launch stores
 * the ad in a static field and starts the activity from the application context. Each onStart then
 * moves the ad's view into the layout's container, and finish releases the ad. The ad is handed
 * over through that shared field rather than the intent, so setCurrentAd or launch must run before
 * the activity starts, and a second launch replaces the held ad.
 */
package com.amazon.device.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import com.adsdk.core.config.view.amazon.ModelessInterstitialAdapter
import com.amazon.device.ads.compat.R
import com.android.absbase.AppContext

class AmazonModelessInterstitialAdActivity : Activity() {
    private var overallContainer: ViewGroup? = null
    private var adContainer: FrameLayout? = null
    private var closeButton: ImageButton? = null

    companion object {
        /**
         * Replaces the shared ad without destroying the previous one; launch calls this too.
         */
        fun setCurrentAd(ad: ModelessInterstitialAdapter?) {
            currentAd = ad
        }

        private var currentAd: ModelessInterstitialAdapter? = null

        fun launch(ad: ModelessInterstitialAdapter) {
            val context: Context = AppContext.getAppContext()
            val intent = Intent(context, AmazonModelessInterstitialAdActivity::class.java)
            // Required because the start comes from the application context, which is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AmazonModelessInterstitialAdActivity.setCurrentAd(ad)
            context.startActivity(intent)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_modeless_interstitial_ad)

        overallContainer = findViewById(R.id.ad_overall_container)
        adContainer = findViewById(R.id.ad_container)

        closeButton = findViewById(R.id.ad_close_button)
        if (null != closeButton) {
            closeButton?.run {
                setImageResource(R.drawable.amazon_close_normal)
                // The touch listener only swaps the pressed and normal images; it returns false,
                // so the click listener below still receives the tap and closes the screen.
                setOnTouchListener(CloseButtonTouchListener)
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) = this@AmazonModelessInterstitialAdActivity.finish()

                })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the activity attaches the view again.
        attachAd()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
        // Runs after super.finish: it empties the container, calls destroy2 on the ad and drops
        // the static reference, so a later launch begins with no ad held.
        releaseAd()
    }


    private fun attachAd() {
        val ad: View? = currentAd?.isConfigEnabled()
        if (null != ad) {
            adContainer?.run {
                // The view is then detached from any previous parent, since addView throws if the
                // view already has one.
                removeAllViews()
                (ad.parent as? ViewGroup)?.removeView(ad)
                addView(ad)
            }
        }
    }

    private fun releaseAd() {
        adContainer?.removeAllViews()
        currentAd?.destroy2()
        currentAd = null
    }

    private object CloseButtonTouchListener : View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        override fun onTouch(v: View?, event: MotionEvent?): Boolean {
            if (null != event) {
                val eventAction = event.action
                val closeBtn = v as ImageButton
                if (eventAction == MotionEvent.ACTION_DOWN) {
                    closeBtn.setImageResource(R.drawable.amazon_close_pressed)
                } else if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
                    closeBtn.setImageResource(R.drawable.amazon_close_normal)
                }
            }
            return false
        }
    }
}
