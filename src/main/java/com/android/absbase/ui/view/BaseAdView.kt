package com.android.absbase.ui.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The root of an ad layout. adViewInterface undoes the binding of the ad shown in it.
 */
class BaseAdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface AdViewInterface {
        fun destroy()
    }

    var adViewInterface: AdViewInterface? = null
}
