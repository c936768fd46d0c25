package com.android.absbase.ui.view

import android.content.Context
import android.util.AttributeSet

/** The star rating view of a native ad layout. */
class RatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    android.widget.RatingBar(context, attrs)
