/*
 * Shows a privacy-consent panel with a checkbox icon, a policy link and an agree button. On
 * inflation it picks which text acts as the link, based on layout direction. Toggling the icon
 * flips the checked flag and restyles the button and icon. Pressing agree notifies the listener
 * and hides the panel.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.android.absbase.utils.PackageUtils
import com.galtevik.scanner.R

class SplashPrivacyView: RelativeLayout, View.OnClickListener {
    private lateinit var preText: TextView
    private lateinit var checkText: TextView
    private lateinit var checkIcon: ImageView
    private lateinit var privacyButton: Button
    /**
     * The box starts checked, so the button is usable before any toggle. The initial styling comes
     * from the layout until the first toggle calls updateCheckState.
     */
    private var checked = true
    private var clickListener: PrivacyClickListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onFinishInflate() {
        super.onFinishInflate()

        checkIcon = findViewById<View>(R.id.iv_check_privacy) as ImageView
        checkText = findViewById<View>(R.id.tv_check_privacy) as TextView
        preText = findViewById<View>(R.id.tv_privacy_pre) as TextView
        privacyButton = findViewById<View>(R.id.btn_privacy_check) as Button

        // When the layout direction is not RTL, the check text is the policy link. Otherwise the two strings
        // swap and the leading text becomes the link.
        if (ViewCompat.getLayoutDirection(this) != ViewCompat.LAYOUT_DIRECTION_RTL) {
            checkText.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            checkText.setOnClickListener(this)

        } else {
            // In RTL, the two strings are exchanged so that the link text sits in the leading
            // view. That view then takes the underline and the click.
            preText.setText(R.string.privacy_message)
            checkText.setText(R.string.privacy_message_pre)
            preText.paint.flags = Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            preText.setOnClickListener(this)

        }

        checkIcon.setOnClickListener(this)
        privacyButton.setOnClickListener(this)
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_check_privacy -> {
                // Each tap inverts the flag, and the button and icon are restyled right away.
                checked = !checked
                updateCheckState()
            }
            // Both text ids open the same policy page. Only one of them has a click listener,
            // depending on the layout direction.
            R.id.tv_check_privacy, R.id.tv_privacy_pre -> {
                PackageUtils.openUri(context,"https://privacy-policy.example/")
            }
            R.id.btn_privacy_check -> {
                // Without a listener, the tap does nothing and the panel stays visible. With one,
                // onAgree runs before the panel is hidden.
                if (clickListener != null) {
                    clickListener!!.onAgree()
                    visibility = GONE
                }
            }
        }
    }

    private fun updateCheckState(){
        // When unchecked, the button is made non-clickable, so agreeing requires the box to be
        // checked again.
        privacyButton.isClickable = checked
        privacyButton.setBackgroundResource(if
                    (checked) R.drawable.button_bg_normal else R.drawable.button_bg_disabled)
        checkIcon.setImageResource(if
                    (checked) R.drawable.privacy_icon_choose else R.drawable.privacy_icon_choose_bg)
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    fun setOnPrivacyViewClickListener(onPrivacyViewClickListener: PrivacyClickListener) {
        clickListener = onPrivacyViewClickListener
    }

    interface PrivacyClickListener {
        fun onAgree()
    }
}
