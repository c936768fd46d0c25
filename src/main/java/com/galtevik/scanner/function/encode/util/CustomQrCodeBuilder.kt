/*
 * Turns a QR bit matrix into a styled bitmap and keeps the theme presets that style it. Object
 * initialization registers the shared white preset and fourteen themed presets in paramsByPackage,
 * keyed by theme package; this also runs the companion setup and resource decoding in
 * CustomEncodeParams. listThemesByCode hands out those stored instances, applyPathAndIcon sets a
 * centre image on them in place, and renderQrBitmap draws one of them in layers: frame,
 * background, code, then the framed centre image. Because the presets are shared, a change made
 * through one list shows up in paramsMap and in later lists.
 */
package com.galtevik.scanner.function.encode.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

import com.android.absbase.utils.DimenUtils
import com.google.zxing.common.BitMatrix
import com.galtevik.scanner.R

object CustomQrCodeBuilder {
    private const val PACKAGE_WHITE = "com.galtevik.scanner.plugins.customqrcode.white"
    /**
     * The order of this array is the order of the list returned by listThemesByCode; every entry
     * has a matching preset registered in init.
     */
    private val themePackages = arrayOf(
        "com.galtevik.scanner.plugins.customqrcode.beach",
        "com.galtevik.scanner.plugins.customqrcode.bread",
        "com.galtevik.scanner.plugins.customqrcode.grass",
        "com.galtevik.scanner.plugins.customqrcode.melon",
        "com.galtevik.scanner.plugins.customqrcode.prince",
        "com.galtevik.scanner.plugins.customqrcode.yellow",
        "com.galtevik.scanner.plugins.customqrcode.instagram",
        "com.galtevik.scanner.plugins.customqrcode.facebook",
        "com.galtevik.scanner.plugins.customqrcode.whatsapp",
        "com.galtevik.scanner.plugins.customqrcode.youtube",
        "com.galtevik.scanner.plugins.customqrcode.twitter",
        "com.galtevik.scanner.plugins.customqrcode.spotify",
        "com.galtevik.scanner.plugins.customqrcode.viber",
        "com.galtevik.scanner.plugins.customqrcode.paypal"
    )
    private val packageByCode = mapOf(
        11 to "com.galtevik.scanner.plugins.customqrcode.instagram",
        12 to "com.galtevik.scanner.plugins.customqrcode.facebook",
        13 to "com.galtevik.scanner.plugins.customqrcode.whatsapp",
        15 to "com.galtevik.scanner.plugins.customqrcode.twitter",
        16 to "com.galtevik.scanner.plugins.customqrcode.spotify",
        17 to "com.galtevik.scanner.plugins.customqrcode.viber",
        14 to "com.galtevik.scanner.plugins.customqrcode.youtube",
        18 to "com.galtevik.scanner.plugins.customqrcode.paypal"
    )
    private val iconResByCode = mapOf(
        11 to R.drawable.icon_instagram,
        12 to R.drawable.icon_facebook,
        13 to R.drawable.icon_whatsapp,
        15 to R.drawable.icon_twitter,
        16 to R.drawable.icon_spotify,
        17 to R.drawable.icon_viber,
        14 to R.drawable.icon_youtube,
        18 to R.drawable.icon_paypal
    )
    /**
     * Written only in init, but the instances stored in it stay mutable.
     */
    private val paramsByPackage = mutableMapOf<String, CustomEncodeParams>()
    /**
     * A read-only view of the same map, not a copy, so callers get the live preset objects.
     */
    val paramsMap: Map<String, CustomEncodeParams>
        get() = paramsByPackage

    private val paramsList = mutableListOf<CustomEncodeParams>()
    private val whiteTheme = DefaultCustomQrData(
        PACKAGE_WHITE,
        0xFF000000.toInt(),
        R.drawable.code_white,
        -1
    )
    /**
     * The shared instance from obtainDefaultParams, so the white theme and any other holder of it
     * see the same field values.
     */
    private val defaultParams = CustomEncodeParams.obtainDefaultParams()

    init {
        val defaultData = arrayOf(
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.beach",
                0xFF463C7B.toInt(),
                R.drawable.theme_mode_01,
                R.drawable.icon_generator_custom_mode_01
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.bread",
                0xFF8B0013.toInt(),
                R.drawable.theme_mode_02,
                R.drawable.icon_generator_custom_mode_02
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.grass",
                0xFF633000.toInt(),
                R.drawable.theme_mode_03,
                R.drawable.icon_generator_custom_mode_03
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.melon",
                0xFF004C3F.toInt(),
                R.drawable.theme_mode_04,
                R.drawable.icon_generator_custom_mode_04
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.prince",
                0xFF633000.toInt(),
                R.drawable.theme_mode_05,
                R.drawable.icon_generator_custom_mode_05
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.yellow",
                0xFF6A3C00.toInt(),
                R.drawable.theme_mode_06,
                R.drawable.icon_generator_custom_mode_06
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.instagram",
                0xFF711D1D.toInt(),
                R.drawable.theme_mode_10,
                R.drawable.icon_generator_custom_mode_10
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.facebook",
                0xFF00256B.toInt(),
                R.drawable.theme_mode_11,
                R.drawable.icon_generator_custom_mode_11
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.whatsapp",
                0xFF006B12.toInt(),
                R.drawable.theme_mode_12,
                R.drawable.icon_generator_custom_mode_12
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.youtube",
                0xFF6B0000.toInt(),
                R.drawable.theme_mode_13,
                R.drawable.icon_generator_custom_mode_13
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.twitter",
                0xFF1B4595.toInt(),
                R.drawable.theme_mode_14,
                R.drawable.icon_generator_custom_mode_14
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.spotify",
                0xFF1A772A.toInt(),
                R.drawable.theme_mode_15,
                R.drawable.icon_generator_custom_mode_15
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.viber",
                0xFF2D064C.toInt(),
                R.drawable.theme_mode_16,
                R.drawable.icon_generator_custom_mode_16
            ),
            DefaultCustomQrData(
                "com.galtevik.scanner.plugins.customqrcode.paypal",
                0xFF00246B.toInt(),
                R.drawable.theme_mode_09,
                R.drawable.icon_generator_custom_mode_09
            )
        )
        // The white theme's thumbnail id is -1, so the shared preset is marked as having no
        // thumbnail.
        defaultParams.thumbResId = whiteTheme.thumbResId
        // The white entry uses the shared preset as is, with no background picture, so the
        // renderer fills it with the preset's background color.
        paramsByPackage[whiteTheme.packageName] = defaultParams
        defaultData.forEach {
            // Each theme gets its own fresh preset with its color and decoded background, and no
            // image path yet.
            CustomEncodeParams.createParams(it.foreColor, it.backgroundResId, null).apply {
                thumbResId = it.thumbResId
                paramsByPackage[it.packageName] = this
            }
        }
    }

    /**
     * Seed record for one theme: package key, code color, background drawable id and thumbnail
     * drawable id, where -1 means no thumbnail.
     */
    data class DefaultCustomQrData(
        val packageName: String,
        val foreColor: Int,
        val backgroundResId: Int,
        val thumbResId: Int
    )

    /**
     * Builds the output in layers on one canvas: an optional rounded mask, the background picture
     * or color, the code scaled into its target rectangle, then the framed centre image. The
     * result is a new ARGB_8888 bitmap sized by outRingWidth and outRingHeight, or by the matrix
     * when those are 0.
     */
    @JvmStatic
    fun renderQrBitmap(
        result: BitMatrix,
        paramsBean: CustomEncodeParams,
        foreColor: Int,
        backColor: Int
    ): Bitmap {
        val matrixWidth = result.width
        val matrixHeight = result.height
        // a color of 0 keeps the passed-in color, null falls back to 0
        val fgColor = if (paramsBean.qrForegroundColor == 0) foreColor else paramsBean.qrForegroundColor ?: 0
        val bgColor = if (paramsBean.qrBackgroundColor == 0) backColor else paramsBean.qrBackgroundColor ?: 0
        /**
         * One ARGB int per module, row by row: in a 3-wide matrix the module at x = 1, y = 2 lands
         * at index 2 * 3 + 1 = 7.
         */
        val pixels = IntArray(matrixWidth * matrixHeight)
        for (y in 0 until matrixHeight) {
            val offset = y * matrixWidth
            for (x in 0 until matrixWidth) {
                pixels[offset + x] = if (result.get(x, y)) fgColor else bgColor
            }
        }
        val qrBitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888)
        qrBitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight)
        /**
         * A size of 0 falls back to the matrix size, so with such params the output is exactly one
         * pixel per module.
         */
        val actualOutWidth = if (paramsBean.outRingWidth == 0) matrixWidth else paramsBean.outRingWidth
        val actualOutHeight = if (paramsBean.outRingHeight == 0) matrixHeight else paramsBean.outRingHeight
        val mergedBitmap = Bitmap.createBitmap(actualOutWidth, actualOutHeight, Bitmap.Config.ARGB_8888)
        val mergedPaint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            color = Color.BLUE
        }
        val mergedCanvas = Canvas(mergedBitmap)
        val radius = paramsBean.outerRadius
        val oldXfermode = mergedPaint.xfermode
        /**
         * Clipping is skipped for a radius of 0 or less, which the preset radius of 0 always
         * gives.
         */
        val isNeedClip = radius > 0f

        if (isNeedClip) {
            // Clears the canvas to fully transparent so that only the rounded shape and the corner
            // patches count as destination for SRC_IN.
            mergedCanvas.drawARGB(0, 0, 0, 0)
            mergedCanvas.drawRoundRect(
                RectF(0f, 0f, actualOutWidth.toFloat(), actualOutHeight.toFloat()), radius, radius,
                mergedPaint
            )
            // The float radius is truncated for the corner helpers, e.g. 12.7 becomes 12.
            val r = paramsBean.outerRadius.toInt()
            // corners whose bit is cleared in cornersType are drawn over
            val typeMask = paramsBean.cornersType.inv() and 0xFF
            // Only the low four bits are tested; with the preset value 0xf every bit is set, the
            // mask is 0xF0 and no corner helper runs.
            val isTopLeft = (typeMask and 1) != 0
            val isTopRight = (typeMask and 2) != 0
            val isBottomLeft = (typeMask and 4) != 0
            val isBottomRight = (typeMask and 8) != 0
            if (isTopLeft) {
                BitmapUtils.drawTopLeftCorner(mergedCanvas, mergedPaint, r, actualOutWidth, actualOutHeight)
            }
            if (isTopRight) {
                BitmapUtils.drawTopRightCorner(mergedCanvas, mergedPaint, r, actualOutWidth, actualOutHeight)
            }
            if (isBottomLeft) {
                BitmapUtils.drawBottomLeftCorner(mergedCanvas, mergedPaint, r, actualOutWidth, actualOutHeight)
            }
            if (isBottomRight) {
                BitmapUtils.drawBottomRightCorner(mergedCanvas, mergedPaint, r, actualOutWidth, actualOutHeight)
            }
            // From here on, drawing keeps only the pixels that land on the non-transparent shape,
            // so the background takes the rounded outline.
            mergedPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        }
        /**
         * A background picture wins over the color and is drawn at the origin without scaling; a
         * bgColor of 0 with no picture leaves this layer empty.
         */
        if (paramsBean.backgroundBitmap != null) {
            mergedCanvas.drawBitmap(
                paramsBean.backgroundBitmap!!,
                0f,
                0f,
                mergedPaint
            )
        } else if (bgColor != 0) {
            mergedPaint.color = bgColor
            mergedCanvas.drawRect(Rect(0, 0, actualOutWidth, actualOutHeight), mergedPaint)
        }
        /**
         * The default mode is restored before the code and the centre image are drawn, so they are
         * not limited to the shape.
         */
        if (isNeedClip) {
            mergedPaint.xfermode = oldXfermode
        }

        val qrLeftTopPoint = paramsBean.qrLeftTopPoint
        val qrRightBottomPoint = paramsBean.qrRightBottomPoint
        val srcRect = Rect(0, 0, qrBitmap.width, qrBitmap.height)
        /**
         * Both points are needed; with the preset they give a 140 dp square, into which the code
         * is scaled whatever its module count.
         */
        val dstRect = if (qrLeftTopPoint != null && qrRightBottomPoint != null) {
            Rect(qrLeftTopPoint.x, qrLeftTopPoint.y, qrRightBottomPoint.x, qrRightBottomPoint.y)
        } else {
            Rect(0, 0, matrixWidth, matrixHeight)
        }
        mergedCanvas.drawBitmap(qrBitmap, srcRect, dstRect, mergedPaint)
        val bitmapPath = paramsBean.bitmapPath
        val iconResId = paramsBean.iconResId
        /**
         * The path is checked first in the when below, so a set bitmapPath hides iconResId.
         */
        if (bitmapPath != null || iconResId != null) {
            val bitmapLeftTopPoint = paramsBean.bitmapLeftTopPoint
            val bitmapRightBottomPoint = paramsBean.bitmapRightBottomPoint
            if (bitmapLeftTopPoint != null && bitmapRightBottomPoint != null) {
                val bitmapInnerRect = RectF(
                    bitmapLeftTopPoint.x.toFloat(),
                    bitmapLeftTopPoint.y.toFloat(),
                    bitmapRightBottomPoint.x.toFloat(),
                    bitmapRightBottomPoint.y.toFloat()
                )
                // The frame fills the whole inner rectangle with outRingBackgroundColor, and the
                // image is then inset inside it.
                mergedPaint.color = paramsBean.outRingBackgroundColor
                mergedCanvas.drawRoundRect(
                    bitmapInnerRect,
                    paramsBean.bitmapOutRingRadius.toFloat(),
                    paramsBean.bitmapOutRingRadius.toFloat(),
                    mergedPaint
                )
                val ringWidth = paramsBean.bitmapOutRingWidth
                // Shrinks the frame by ringWidth on each side; with the preset 54 dp frame and 3
                // dp ring the image gets 48 dp per side.
                val realBitmapRect = Rect(
                    bitmapLeftTopPoint.x + ringWidth,
                    bitmapLeftTopPoint.y + ringWidth,
                    bitmapRightBottomPoint.x - ringWidth,
                    bitmapRightBottomPoint.y - ringWidth
                )
                val realBitmap = when {
                    // The file is loaded for the inset size in pixels, and the result is still
                    // scaled into realBitmapRect when drawn.
                    bitmapPath != null -> BitmapUtils.loadBitmap(
                        bitmapPath,
                        realBitmapRect.right - realBitmapRect.left,
                        realBitmapRect.bottom - realBitmapRect.top
                    )

                    iconResId != null -> drawableToBitmap(DimenUtils.getDrawable(iconResId))
                    else -> null
                }
                // A missing image, or a rounding call that returns null, leaves the frame drawn
                // but empty.
                if (realBitmap != null) {
                    val bitmapSrcRect = Rect(0, 0, realBitmap.width, realBitmap.height)
                    BitmapUtils.createRoundedBitmap(
                        realBitmap,
                        paramsBean.bitmapOutRingRadius.toFloat()
                    )?.let { roundedBitmap ->
                        mergedCanvas.drawBitmap(roundedBitmap, bitmapSrcRect, realBitmapRect, mergedPaint)
                    }
                }
            }
        }
        return mergedBitmap
    }

    /**
     * Returns a drawable's own bitmap when it has one, otherwise paints it into a new RGB_565
     * bitmap at its intrinsic size; null input or running out of memory gives null.
     */
    private fun drawableToBitmap(drawable: Drawable?): android.graphics.Bitmap? {
        if (drawable == null) {
            return null
        }

        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }

        return try {
            val bitmap = android.graphics.Bitmap.createBitmap(
                drawable.intrinsicWidth,
                drawable.intrinsicHeight,
                android.graphics.Bitmap.Config.RGB_565
            )
            val canvas = Canvas(bitmap)
            drawable.setBounds(0, 0, canvas.width, canvas.height)
            drawable.draw(canvas)
            bitmap
        } catch (_: OutOfMemoryError) {
            null
        }
    }

    /**
     * Sets the same path and icon on each given preset in place; since presets from
     * listThemesByCode are the stored ones, this changes them for later renders too.
     */
    @JvmStatic
    fun applyPathAndIcon(beans: List<CustomEncodeParams>, bitmapPath: String?, iconResId: Int?) {
        beans.forEach {
            it.bitmapPath = bitmapPath
            it.iconResId = iconResId
        }
    }

    /**
     * The same instance stored under the white package.
     */
    fun getDefaultParams() = defaultParams

    /**
     * Returns a new list holding the stored preset of every themePackages entry in array order,
     * which covers all fourteen themes; the white preset is not included.
     */
    @JvmStatic
    fun listThemesByCode(code: Int): List<CustomEncodeParams> {
        val beans = mutableListOf<CustomEncodeParams>()
        val defaultPackage = packageByCode[code]
        themePackages.forEach { packageName ->
            paramsByPackage[packageName]?.let { beans.add(it) }
        }
        return beans
    }
}
