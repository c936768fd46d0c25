/*
 * Holds the drawing settings for one custom QR style and builds preset instances of them. The
 * companion fixes a pixel layout within one item: the outer frame is the item size, the code fills
 * a 140 dp square and the centre image a 54 dp square. newDefaultParams makes a fresh preset,
 * obtainDefaultParams hands out one shared preset, and createParams adds a color, a cached
 * background picture and an image path to a fresh preset.
 */
package com.galtevik.scanner.function.encode.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point

import com.android.absbase.AppContext
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import com.galtevik.scanner.R

import java.lang.ref.SoftReference

/**
 * A mutable holder with no checks of its own; coordinates are pixels in the output bitmap, and the
 * renderer treats a color or size of 0 as a cue to use the values passed to it.
 */
class CustomEncodeParams {
    /**
     * 二维码前景色
     */
    var qrForegroundColor: Int? = 0

    /**
     * 二维码背景色
     */
    var qrBackgroundColor: Int? = 0

    /**
     * 最外圈矩形的宽和高
     **/
    var outRingWidth: Int = 0
    var outRingHeight: Int = 0

    /**
     * 最外圈矩形的半径
     **/
    var outerRadius: Float = 0.toFloat()

    /**
     * 绘制哪几个角的圆角，用低四位代表四个角，1为0,2为1,4为2,8为3
     */
    var cornersType: Int = 0xf //低四位全1,默认表示四个角都绘制圆角

    /**
     * The renderer reads only the left-top and right-bottom code points, and only when both are
     * set; otherwise the code is drawn at its matrix size from the origin.
     */
    var qrLeftTopPoint: Point? = null
    var qrRightTopPoint: Point? = null
    var qrLeftBottomPoint: Point? = null
    var qrRightBottomPoint: Point? = null

    /**
     * 所选择的图片名称
     */
    var bitmapPath: String? = null

    /**
     * Resource id of a centre icon; the renderer uses it only when bitmapPath is null.
     */
    var iconResId: Int? = null

    /**
     * 中间图片的四个点所在的位置
     */
    var bitmapLeftTopPoint: Point? = null
    /**
     * As with the code corners, only the left-top and right-bottom image points are read, and
     * without both no centre image is drawn.
     */
    var bitmapLeftBottomPoint: Point? = null
    var bitmapRightTopPoint: Point? = null
    var bitmapRightBottomPoint: Point? = null


    var outRingBackgroundColor: Int = 0

    var bitmapOutRingRadius: Int = 0

    var bitmapOutRingWidth: Int = 0

    /**
     * 背景图片
     * */
    var backgroundBitmap: Bitmap? = null


    var selectOrNot = false


    /**
     * Resource id of the thumbnail for this style; stays -1 when none is assigned.
     */
    var thumbResId: Int = -1

    companion object {
        /**
         * 默认的样式参数
         */
        private var cacheDefaultParamsBean: CustomEncodeParams? = null

        /**
         * item的宽度
         */
        val itemWidth = DimenUtils.getDimen(R.dimen.custom_code_show_item_width).toInt()

        /**
         * item的高度
         */
        val itemHeight = DimenUtils.getDimen(R.dimen.custom_code_show_item_height).toInt()

        /**
         * Used as the preset outer radius; being 0, it makes the renderer skip the rounded-corner
         * clipping.
         */
        val scale = 0f

        /**
         * 二维码相对item的位置
         */
        val topLeftPoint = Point(ScreenUtils.dpToPx(110f), ScreenUtils.dpToPx(55f))
        val bottomRightPoint = Point(ScreenUtils.dpToPx(250f), ScreenUtils.dpToPx(195f))

        /**
         * logo相对item的位置
         */
        val innerTopLeftPoint = Point(ScreenUtils.dpToPx(153f), ScreenUtils.dpToPx(98f))
        /**
         * A 54 dp square whose centre (180 dp, 125 dp) matches the centre of the 140 dp code
         * square above, so the image sits in the middle of the code.
         */
        val innerBottomRightPoint = Point(ScreenUtils.dpToPx(207f), ScreenUtils.dpToPx(152f))

        /**
         * 资源图片的缓存
         */
        val bitmapCache = mutableMapOf<Int, SoftReference<Bitmap>>()

        fun createParams(
            foreColor: Int?,
            bgResourceId: Int?,
            bitmapPath: String?
        ): CustomEncodeParams {
            val paramsBean = newDefaultParams()
            // A null id leaves backgroundBitmap null, so the renderer fills with the background
            // color instead.
            bgResourceId?.let {
                paramsBean.backgroundBitmap =
                    loadCachedBitmap(it)
            }
            // Overwrites the preset's 0, so a non-zero color here takes precedence over the color
            // passed to the renderer.
            paramsBean.qrForegroundColor = foreColor
            paramsBean.bitmapPath = bitmapPath
            return paramsBean
        }

        /**
         * Returns the cached bitmap while its soft reference still holds it; on first use, or
         * after the collector clears it, it decodes the resource again and stores a new reference
         * under the same id.
         */
        private fun loadCachedBitmap(resId: Int): Bitmap {
            var cached = CustomEncodeParams.bitmapCache[resId]?.get()
            if (cached == null) {
                cached = BitmapFactory.decodeResource(
                    AppContext.getAppContext().resources,
                    resId
                )
                CustomEncodeParams.bitmapCache[resId] = SoftReference(cached)
            }
            return cached
        }

        /**
         * Returns the same instance on every call after the first, so any change to it, such as a
         * thumbResId, is seen by every holder of the preset.
         */
        @JvmStatic
        fun obtainDefaultParams(): CustomEncodeParams {
            CustomEncodeParams.cacheDefaultParamsBean?.let {
                return it
            }
            return CustomEncodeParams().apply {
                backgroundBitmap = null
                outRingWidth = itemWidth
                outRingHeight = itemHeight
                outerRadius = scale
                qrForegroundColor = 0
                qrBackgroundColor = 0xffffff
                qrLeftTopPoint = topLeftPoint
                qrRightBottomPoint = bottomRightPoint
                bitmapPath = null
                bitmapLeftTopPoint = innerTopLeftPoint
                bitmapRightBottomPoint = innerBottomRightPoint
                bitmapOutRingWidth = ScreenUtils.dpToPx(3f)
                outRingBackgroundColor = 0xffffffff.toInt()
                bitmapOutRingRadius =
                    DimenUtils.getDimen(R.dimen.custom_code_item_image_radius).toInt()
                // This flag is the only difference from the fields newDefaultParams sets.
                selectOrNot = true
            }.apply {
                CustomEncodeParams.cacheDefaultParamsBean = this
            }
        }

        /**
         * Builds a new preset on every call; unlike obtainDefaultParams it caches nothing and
         * leaves selectOrNot false.
         */
        fun newDefaultParams() = CustomEncodeParams().apply {
            backgroundBitmap = null
            outRingWidth = itemWidth
            outRingHeight = itemHeight
            outerRadius = scale
            qrForegroundColor = 0
            qrBackgroundColor = 0xffffff
            qrLeftTopPoint = topLeftPoint
            qrRightBottomPoint = bottomRightPoint
            bitmapPath = null
            bitmapLeftTopPoint = innerTopLeftPoint
            bitmapRightBottomPoint = innerBottomRightPoint
            bitmapOutRingWidth = ScreenUtils.dpToPx(3f)
            outRingBackgroundColor = 0xffffffff.toInt()
            bitmapOutRingRadius =
                DimenUtils.getDimen(R.dimen.custom_code_item_image_radius).toInt()
        }
    }

    override fun toString(): String {
        return "CustomEncodeParamsBean(outRingWidth=$outRingWidth, outRingHeight=$outRingHeight, " +
                "outRadius=$outerRadius, cornersType=$cornersType, qrCodeLeftTopPoint=$qrLeftTopPoint, qrCodeLeftBottomPoint=$qrLeftBottomPoint, " +
                "qrCodeRightTopPoint=$qrRightTopPoint, qrCodeRightBottomPoint=$qrRightBottomPoint, " +
                "qrCodeForegroundColor=$qrForegroundColor, qrCodeBackgroundColor=$qrBackgroundColor, bitmapPath=$bitmapPath" +
                ", iconResId=$iconResId" +
                ", bitmapLeftTopPoint=$bitmapLeftTopPoint" +
                ", bitmapLeftBottomPoint=$bitmapLeftBottomPoint" +
                ", bitmapRightTopPoint=$bitmapRightTopPoint" +
                ", bitmapRightBottomPoint=$bitmapRightBottomPoint" +
                ", bitmapOutRingBackgroundColor=$outRingBackgroundColor" +
                ", bitmapOutRingRadius=$bitmapOutRingRadius" +
                ", bitmapOutRingWidth=$bitmapOutRingWidth" +
                ", backgroundBitmap=$backgroundBitmap" +
                ", selectOrNot=$selectOrNot, thumbResId=$thumbResId)"
    }
}
