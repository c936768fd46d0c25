/*
 * A switch preference that reads a PreferenceStyle from the CustomPreference styleable during
 * construction and reapplies it to the switch row on each bind. Each constructor lets the
 * superclass initialise first and then calls applyStyle. The constructors pass through whichever
 * AttributeSet and default style values they receive.
 */
package com.galtevik.scanner.compat.preference

import android.content.Context
import android.preference.SwitchPreference
import android.util.AttributeSet
import android.view.View
import com.galtevik.scanner.R
import com.galtevik.scanner.compat.ResourceIds

class CustomSwitchPreference : SwitchPreference {

    private var style : PreferenceStyle? = null

    @JvmOverloads
    @Throws(IllegalAccessException::class, InstantiationException::class)
    constructor(context: Context) : super(context) {
        // Lacking an AttributeSet and default styles, only attributes set in the context theme can
        // fill the style fields.
        applyStyle(context, null, 0, defStyleRes = 0)
    }

    @JvmOverloads
    @Throws(IllegalAccessException::class, InstantiationException::class)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The switchPreferenceStyle attribute id is fetched by name. A failed reflective lookup
        // supplies -1 as defStyleAttr.
        applyStyle(context, attrs, ResourceIds.getAttrId("switchPreferenceStyle"), defStyleRes = 0)
    }

    @JvmOverloads
    @Throws(IllegalAccessException::class, InstantiationException::class)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes = 0)
    }

    @JvmOverloads
    @Throws(IllegalAccessException::class, InstantiationException::class)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        applyStyle(context, attrs, defStyleAttr, defStyleRes)
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    private fun applyStyle(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        style = StyleFactory.createStyle(R.styleable.CustomPreference, PreferenceStyle::class.java,
                context, attrs, defStyleAttr, defStyleRes)
    }

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Applied after super.onBindView so the overrides act on a row the framework has already
        // bound.
        style?.applyToView(view)
    }

}
