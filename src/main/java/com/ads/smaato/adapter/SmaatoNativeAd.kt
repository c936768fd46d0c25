/*
 * Extends the SDK NativeAd to keep the last valid native response and its base view, and to let a
 * NativeAdListener2 hold back delivery to the base class. When that listener returns true for a
 * valid response, super is not called until notifyAdLoaded replays the stored pair. bindView and
 * bindClick attach click handling that reads the stored content. B() clears the listener and the
 * stored response.
 */
package com.ads.smaato.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.smaato.soma.AdType
import com.smaato.soma.ErrorCode
import com.smaato.soma.Z
import com.smaato.soma.e
import com.smaato.soma.internal.r.B_2
import com.smaato.soma.nativead.NativeAd
import com.smaato.soma.zj

internal class SmaatoNativeAd(context: Context) : NativeAd(context) {

    private var baseView: Z? = null
    private var nativeResponse: zj? = null
    private val context: Context = context
    private var listener: e? = null

    /**
     * A listener implementing this can claim a valid response, and returning true skips the base
     * class call.
     */
    interface NativeAdListener2 : e {
        fun onAdReceived(baseView: Z?, nativeResponse: zj?): Boolean
    }

    override fun B(baseView: Z?, nativeResponse: zj?) {
        // Only a response with NO_ERROR and type NATIVE is stored. Any other response, or a false
        // return from the listener, goes straight to super.
        if (nativeResponse != null && nativeResponse.V() == ErrorCode.NO_ERROR && nativeResponse.E() == AdType.NATIVE) {
            this.baseView = baseView
            this.nativeResponse = nativeResponse
            if(listener is NativeAdListener2){
                if((listener as NativeAdListener2).onAdReceived(baseView, nativeResponse)) {
                   return
                }
            }
        }
        super.B(baseView, nativeResponse)
    }

    override fun B(errorCode: zj?) {
        try {
            // Exceptions from the base handler are caught, so reporting an error never throws to
            // the caller.
            super.B(errorCode)
        } catch (ignored: Exception) {
            // DO NOT THROW
        }
    }

    override fun B(listener: e) {
        super.B(listener)
        // Kept locally so the response override can check it for NativeAdListener2.
        this.listener = listener
    }

    override fun B() {
        super.B()
        listener = null
        baseView = null
        nativeResponse = null
    }

    fun getAdContent(): B_2? {
        return nativeResponse?.Y()
    }

    /**
     * Passes the stored response on to the base class.
     */
    fun notifyAdLoaded() {
        // Replays the response held back earlier. Both fields are null if no valid response
        // arrived or B() has cleared them.
        super.B(baseView, nativeResponse)
    }

    fun bindClick(view: View? = null) {
        getAdContent()?.let {
            com.smaato.soma.n.B(it.Q(), context)
        }
        Z(view)
    }

    fun bindView(clickView: View?) {
        clickView?.apply {
            getAdContent()?.run {
                (clickView as? TextView?)?.text = E()
            }

            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    this@SmaatoNativeAd.bindClick(v)
                }

            })
        }
    }


}
