/*
 * Holds visual overrides read from the CustomPreference styleable and pushes them onto a bound
 * preference row. applyAttributes must run first, as StyleFactory does right after creating the
 * instance. It fills only the fields whose attributes have a value. applyToView is then called on
 * each bind and touches only the non-null fields, so anything left unset keeps the row's own
 * padding, text appearance and icons.
 */
package com.galtevik.scanner.compat.preference

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.ResourceIds

class PreferenceStyle : StyleCompat {

    /**
     * Every override field starts as null, meaning not set. applyToView checks each field and
     * leaves the matching view property alone while it is null.
     */
    private var icon : Drawable? = null
    private var paddingBottom: Int? = null
    private var paddingEnd: Int? = null
    private var paddingStart: Int? = null
    private var paddingTop: Int? = null
    private var rightIcon : Drawable? = null

    private var summaryAllCaps: Boolean? = null
    private var summaryTextColor: ColorStateList? = null
    private var summaryTextSize: Int? = null
    private var summaryTypeface: Int? = null

    private var titleAllCaps: Boolean? = null
    private var titleTextColor: ColorStateList? = null
    private var titleDrawablePadding: Int? = null
    private var titleDrawable : Drawable? = null
    private var titleTextSize: Int? = null
    private var titleTypeface: Int? = null

    private var styleableAttrs = R.styleable.CustomPreference

    fun getStyleableAttrs(): IntArray {
        return styleableAttrs
    }

    override fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        val a = context.obtainStyledAttributes(attrs, getStyleableAttrs(),
                defStyleAttr, defStyleRes)
        // getIndex returns only the indices of attributes that have a value, so the loop assigns
        // just those fields. Walking downward from indexCount-1 gives the same result as walking
        // upward, because each index sets a different field.
        var i = a.indexCount - 1
        while (i >= 0) {
            val itemId = a.getIndex(i)
            // Indices into the CustomPreference styleable
            when (itemId) {
                0 -> icon = a.getDrawable(itemId)
                // getDimension returns a float that toInt truncates; for example, 6.75px becomes
                // 6. By contrast, the text sizes and drawable padding below use
                // getDimensionPixelSize.
                1 -> paddingBottom = a.getDimension(itemId, 0f).toInt()
                2 -> paddingEnd = a.getDimension(itemId, 0f).toInt()
                3 -> paddingStart = a.getDimension(itemId, 0f).toInt()
                4 -> paddingTop = a.getDimension(itemId, 0f).toInt()
                5 -> rightIcon = a.getDrawable(itemId)
                6 -> summaryAllCaps = a.getBoolean(itemId, false)
                7 -> summaryTextColor = a.getColorStateList(itemId)
                // The fallback arguments such as 15 and -1 apply only when the attribute has no
                // value. Since itemId comes from getIndex, a value is present here.
                8 -> summaryTextSize = a.getDimensionPixelSize(itemId, 15)
                9 -> summaryTypeface = a.getInt(itemId, -1)
                10 -> titleAllCaps = a.getBoolean(itemId, false)
                11 -> titleTextColor = a.getColorStateList(itemId)
                12 -> titleDrawablePadding = a.getDimensionPixelSize(itemId, 15)
                13 -> titleDrawable = a.getDrawable(itemId)
                14 -> titleTextSize = a.getDimensionPixelSize(itemId, 15)
                15 -> titleTypeface = a.getInt(itemId, -1)
                else ->{}
            }
            i--
        }
        // The TypedArray is recycled once all reads are done. No reads may follow this call.
        a.recycle()
    }

    fun applyToView(view : View) {
        if (view is LinearLayout) {
            // Padding is applied only when the row root is a LinearLayout. Each unset side keeps
            // its current value: with paddingTop 12 and the rest null on a row padded 16 all
            // round, the result is start 16, top 12, end 16, bottom 16.
            val pS = paddingStart ?: view.paddingStart
            val pE = paddingEnd ?: view.paddingEnd
            val pT = paddingTop ?: view.paddingTop
            val pB = paddingBottom ?: view.paddingBottom
            view.setPadding(pS, pT, pE, pB)
        }

        // The as? cast gives null when the id is missing or the view is not a TextView, and the
        // block below is then skipped.
        val titleTv = view.findViewById<View>(android.R.id.title) as? TextView
        titleTv?.let {
            titleTextColor?.let { titleTv.setTextColor(it) }
            // The stored int is passed as the style argument, keeping the current typeface family.
            titleTypeface?.let { titleTv.setTypeface(titleTv.typeface, it) }
            // Sizes were stored as pixel values, so COMPLEX_UNIT_PX prevents them being scaled
            // again.
            titleTextSize?.let { titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
            titleAllCaps?.let { titleTv.let { it.isAllCaps = titleAllCaps!! } }
            titleDrawable?.let {
                // setCompoundDrawables uses the drawable's existing bounds, so bounds are set to
                // its intrinsic size first. The third argument places it at the right of the
                // title.
                it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
                titleTv.setCompoundDrawables(null, null, it, null)
            }
            titleDrawablePadding?.let { titleTv.compoundDrawablePadding = titleDrawablePadding!! }
        }

        val summaryTv = view.findViewById<View>(android.R.id.summary) as? TextView
        summaryTv?.let {
            summaryTextColor?.let { summaryTv.setTextColor(it) }
            summaryTypeface?.let { summaryTv.setTypeface(summaryTv.typeface, it) }
            summaryTextSize?.let { summaryTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.toFloat()) }
            summaryAllCaps?.let { summaryTv.isAllCaps = summaryAllCaps!! }
        }

        // The right icon is only set, never cleared. A row without this ImageView gets null from
        // findViewById and is skipped.
        val iconIv = view.findViewById<ImageView>(R.id.iv_custom_preference_right_icon)
        iconIv?.let {
            if (rightIcon != null) {
                iconIv.setImageDrawable(rightIcon)
            }
        }
    }

}
