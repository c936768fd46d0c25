package com.android.absbase.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view that shows a ripple over its image (its foreground, API 23+) while it is pressed. */
open class RippleImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    init {
        if (Build.VERSION.SDK_INT >= 23) foreground = RippleDrawable(ColorStateList.valueOf(0x33000000), null, ColorDrawable(Color.WHITE))
    }
}
