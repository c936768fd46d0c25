/*
 * Maps each scanned result type to an icon, a name string and a start/end color pair, and paints
 * view backgrounds with those colors. getStyle resolves a type, and the apply methods either
 * recolor the view's existing background or, for the pressed variant, replace it with a state list
 * built from a drawable resource. Gradient shapes get a solid or two-color fill, three-layer lists
 * get faint and full-strength gradients, and any other background falls back to a flat end color.
 * Every style is built once, when the object first initializes.
 */
package com.galtevik.scanner.function.preview

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.google.zxing.client.result.ParsedResultType
import com.galtevik.scanner.R

object ResultStyles {

    /**
     * Several barcode-like types share the same orange pair and icon. Six-digit hex strings such
     * as "#FFB200" are parsed as fully opaque, the same as an "#FF" prefix. Only INSTAGRAM passes
     * solid = false; the others are true explicitly or by createStyle's default.
     */
    private val typeStyles: Map<ParsedResultType, ResultTypeUIData> = mapOf(
        ParsedResultType.ADDRESSBOOK to createStyle(
            R.drawable.icon_generator_contact,
            R.string.result_type_name_addressbook,
            "#FF47AFDA",
            "#FF50C0E8"
        ),
        ParsedResultType.EMAIL_ADDRESS to createStyle(
            R.drawable.icon_generator_mail,
            R.string.result_type_name_email_address,
            "#FFAB91EC",
            "#FF967BD9"
        ),
        ParsedResultType.PRODUCT to createStyle(
            R.drawable.icon_generator_barcode,
            R.string.result_type_name_product,
            "#FFB200",
            "#FC7000"
        ),
        ParsedResultType.URI to createStyle(
            R.drawable.icon_generator_website,
            R.string.result_type_name_uri,
            "#FFF9CE55",
            "#FFF7BB43"
        ),
        ParsedResultType.TEXT to createStyle(
            R.drawable.icon_generator_text,
            R.string.result_type_name_text,
            "#FF46DEB3",
            "#FF33A786"
        ),
        ParsedResultType.GEO to createStyle(
            R.drawable.icon_location,
            R.string.result_type_name_geo,
            "#ff706c",
            "#ff3942"
        ),
        ParsedResultType.TEL to createStyle(
            R.drawable.icon_generator_tel,
            R.string.result_type_name_tel,
            "#FF5D9BEC",
            "#FF4C8ADD"
        ),
        ParsedResultType.SMS to createStyle(
            R.drawable.icon_generator_sms,
            R.string.result_type_name_sms,
            "#FFED87BF",
            "#FFD971AD"
        ),
        ParsedResultType.CALENDAR to createStyle(
            R.drawable.icon_generator_barcode,
            R.string.result_type_name_calendar,
            "#FFB200",
            "#FC7000"
        ),
        ParsedResultType.WIFI to createStyle(
            R.drawable.icon_generator_wifi,
            R.string.result_type_name_wifi,
            "#FFA1D569",
            "#FF8CC051"
        ),
        ParsedResultType.ISBN to createStyle(
            R.drawable.icon_generator_barcode,
            R.string.result_type_name_isbn,
            "#FFB200",
            "#FC7000"
        ),
        ParsedResultType.VIN to createStyle(
            R.drawable.icon_generator_barcode,
            R.string.result_type_name_vin,
            "#FFB200",
            "#FC7000"
        ),
        ParsedResultType.INSTAGRAM to createStyle(
            R.drawable.icon_instagram,
            R.string.result_type_name_instagram,
            "#f58243",
            "#eb7949",
            solid = false
        ),
        ParsedResultType.FACEBOOK to createStyle(
            R.drawable.icon_generator_facebook,
            R.string.result_type_name_facebook,
            "#FF47629E",
            "#FF345496",
            solid = true
        ),
        ParsedResultType.WHATSAPP to createStyle(
            R.drawable.icon_generator_whatsapp,
            R.string.result_type_name_whatsapp,
            "#FF00E676",
            "#FF00E676",
            solid = true
        ),
        ParsedResultType.YOUTUBE to createStyle(
            R.drawable.icon_generator_youtube,
            R.string.result_type_name_youtube,
            "#FFE93323",
            "#FFE93323",
            solid = true
        ),
        ParsedResultType.TWITTER to createStyle(
            R.drawable.icon_generator_twitter,
            R.string.result_type_name_twitter,
            "#FF42B7FC",
            "#FF1E9FF3",
            solid = true
        ),
        ParsedResultType.SPOTIFY to createStyle(
            R.drawable.icon_generator_spotify,
            R.string.result_type_name_spotify,
            "#FF1ED762",
            "#FF22D55D",
            solid = true
        ),
        ParsedResultType.VIBER to createStyle(
            R.drawable.icon_generator_viber,
            R.string.result_type_name_viber,
            "#FF8F4DCB",
            "#FF653589",
            solid = true
        ),
        ParsedResultType.PAYPAL to createStyle(
            R.drawable.icon_generator_paypal,
            R.string.result_type_name_paypal,
            "#FF2E95E2",
            "#FF072769",
            solid = true
        )
    )

    /**
     * getValue throws if TEXT were missing from the map, which would fail the object's
     * initialization rather than a later lookup.
     */
    private val textStyle = typeStyles.getValue(ParsedResultType.TEXT)

    private val clipboardStyle = createStyle(
        R.drawable.icon_generator_clipboard,
        R.string.share_type_clipboard,
        "#FFFF6346",
        "#FFF94930"
    )

    /**
     * Clipboard is not a ParsedResultType, so its style lives outside the map and is only
     * reachable here.
     */
    fun getClipboardStyle(): ResultTypeUIData = clipboardStyle

    private fun createStyle(
        iconId: Int,
        nameResId: Int,
        startHex: String,
        endHex: String,
        solid: Boolean = true
    ): ResultTypeUIData {
        // parseColor throws IllegalArgumentException on a malformed string, and since every style
        // is created during object initialization, one bad entry breaks the first use of
        // ResultStyles.
        val startColor = Color.parseColor(startHex)
        val endColor = Color.parseColor(endHex)
        return ResultTypeUIData(iconId, nameResId, startColor, endColor, solid)
    }

    /**
     * A null type and a type with no entry both fall back to the TEXT style.
     */
    fun getStyle(type: ParsedResultType?): ResultTypeUIData {
        return typeStyles[type] ?: textStyle
    }

    fun applyPressedBackground(type: ParsedResultType?, view: View?) {
        val uiData = getStyle(type)
        // The current background only serves as a presence check; a view with no background is
        // left unchanged.
        val drawable = view?.background?.mutate()
        if (view != null && drawable != null) {
            val context = view.context
            // mutate keeps the recoloring below from changing other users of the same drawable
            // resource; the cast requires that resource to be a layer list.
            val activeDrawable =
                context.resources.getDrawable(R.drawable.bg_radius_25dp_main_pressed).mutate() as LayerDrawable

            // The first layer of the pressed drawable doubles as the normal-state background
            val inActiveDrawable =
                (activeDrawable.getDrawable(0) as GradientDrawable).apply {
                    // This GradientDrawable is the same object as layer 0 of activeDrawable, so
                    // setting the end color here also colors the base of the pressed state.
                    setColor(uiData.endColor)
                }
            view.background = StateListDrawable().apply {
                // StateListDrawable uses the first matching entry, and the empty state set matches
                // everything, so the pressed entry must be added first.
                addState(IntArray(1) { android.R.attr.state_pressed }, activeDrawable)
                addState(intArrayOf(), inActiveDrawable)
            }
        }
    }

    fun applyLayerGradient(type: ParsedResultType?, view: View?) {
        val uiData = getStyle(type)
        val drawable = view?.background?.mutate()

        // Layers 0, 1 and 2 must all be GradientDrawables; otherwise nothing is recolored, and no
        // fallback is applied either.
        if (drawable is LayerDrawable) {
            val mainDrawable = drawable.getDrawable(0)
            val shadowDrawable = drawable.getDrawable(1)
            val borderDrawable = drawable.getDrawable(2)

            if (mainDrawable is GradientDrawable && shadowDrawable is GradientDrawable && borderDrawable is GradientDrawable) {
                // Replace the alpha byte with 0x1A to get a faint tint of the colors
                val startHex = "#1A" + Integer.toHexString(uiData.startColor).substring(2)
                // For TEXT, endColor 0xFF33A786 gives "ff33a786", then "33a786", then "#1A33a786",
                // roughly 10% opacity (0x1A = 26 of 255). The substring relies on an eight-digit
                // hex form, which holds for the opaque colors defined here.
                val endHex = "#1A" + Integer.toHexString(uiData.endColor).substring(2)
                val mainGradient = intArrayOf(Color.parseColor(startHex), Color.parseColor(endHex))
                mainDrawable.colors = mainGradient
                // The first two layers share the faint gradient, while the third layer gets the
                // full-strength start and end colors.
                shadowDrawable.colors = mainGradient
                borderDrawable.colors = intArrayOf(uiData.startColor, uiData.endColor)
            }
        } else {
            // A background that is not a layer list gets the two-color gradient, regardless of the
            // type's own solid flag.
            applyStyleToView(uiData, view, solid = false)
        }
    }

    /**
     * solid defaults to true, so callers get a flat end-color fill unless they ask for a gradient.
     */
    fun applyStyle(type: ParsedResultType?, view: View?, solid: Boolean = true) {
        val uiData = getStyle(type)
        applyStyleToView(uiData, view, solid)
    }

    fun applyStyleToView(uiData: ResultTypeUIData, view: View?, solid: Boolean) {
        val drawable = view?.background?.mutate()

        // A shape background is filled either with the end color alone or with a start-to-end
        // gradient, and setStroke(0, 0) then removes any outline.
        if (drawable is GradientDrawable) {
            if (solid) {
                drawable.setColor(uiData.endColor)
            } else {
                drawable.setColors(intArrayOf(uiData.startColor, uiData.endColor))
            }
            drawable.setStroke(0, 0)
        } else {
            // Covers colored, image or missing backgrounds with a flat end color; for a null view
            // this call does nothing.
            view?.setBackgroundColor(uiData.endColor)
        }
    }
}
