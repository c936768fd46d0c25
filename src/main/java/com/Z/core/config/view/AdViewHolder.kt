/*
 * Holds optional references to the parts of a native ad layout (icon, title, body, media,
 * call-to-action, rating, choices and other containers) around the required root adView. Every
 * reference starts null, and the class declares no abstract members.
 */
package com.Z.core.config.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.android.absbase.ui.view.RatingBar

abstract class AdViewHolder(val adView: ViewGroup) {

    var childContainer: ViewGroup? = null
    var iconView: View? = null
    var bodyTextView: TextView? = null
    var titleView: TextView? = null
    var headlineView: View? = null
    var bodyView: View? = null
    var ratingBar: RatingBar? = null
    var optionsContainer: ViewGroup? = null
    var choicesContainer: ViewGroup? = null
    var starsContainer: ViewGroup? = null
    var clickableView: View? = null
    var iconImage: ImageView? = null
    var adChoicesContainer: ViewGroup? = null
    var mediaView: View? = null
    var ctaView: View? = null
    var advertiserView: View? = null
    var bodyContainer: ViewGroup? = null
    var priceView: View? = null
    /**
     * Set only through updateAdLabel; it has no public getter.
     */
    private var adLabel: String? = null

    fun updateAdLabel(adLabel: String?) {
        this.adLabel = adLabel
    }

    var mainImage: ImageView? = null

}
