/*
 * Supplies a cached icon bitmap through one process-wide instance, held only by a weak reference
 * so it can be collected and rebuilt later. getBitmap2 asks resolveBitmap to choose a resource id
 * and load its drawable. drawableToBitmap then rasterizes any drawable that is not already a
 * bitmap. The class also implements Application.ActivityLifecycleCallbacks.
 */
package com.Z.core

import android.app.Application
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.android.absbase.utils.DimenUtils
import com.android.absbase.utils.ScreenUtils
import java.lang.ref.WeakReference

class IconBitmapCache private constructor() : Application.ActivityLifecycleCallbacks {
    private var bitmapRef: WeakReference<Bitmap>? = null
    private var label: String? = null
    private var iconResId: Int? = null
    
    fun getLabel(): String? = label
    
    /**
     * Resolution runs only when no bitmap is held. If it fails, the old reference is returned, and
     * it may be null or cleared, so callers must still check get() for null.
     */
    fun getBitmap2(): WeakReference<Bitmap>? {
        if (bitmapRef?.get() == null) {
            resolveBitmap(iconResId, AdSdk.instance.config.iconResId)?.let {
                bitmapRef = WeakReference(it)
            }
        }
        return bitmapRef
    }
    
    private fun resolveBitmap(primaryId: Int?, fallbackId: Int?): Bitmap? {
        // A non-null positive primary id wins. For example, a primary of 0 or null falls through
        // to the fallback, and a fallback that is null or not positive gives no bitmap.
        val resId = if (primaryId != null && primaryId > 0) primaryId else fallbackId
        if (resId == null || resId <= 0) return null
        val drawable = DimenUtils.getDrawable(resId)
        return when (drawable) {
            is BitmapDrawable -> drawable.bitmap
            null -> null
            else -> drawableToBitmap(drawable)
        }
    }
    
    private fun drawableToBitmap(drawable: Drawable): Bitmap {
        // A drawable reporting no intrinsic size gets a 48dp square, and a missing height reuses
        // the width.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else ScreenUtils.dpToPx(48f)
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else width
        // Any drawable that is not fully opaque needs an alpha channel; only opaque ones use the
        // smaller RGB_565 format.
        val config = if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        val bitmap = Bitmap.createBitmap(width, height, config)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }
    
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
    fun release() {}
    fun onVisibilityChanged(isVisible: Boolean) {}
    
    companion object {
        /**
         * Created eagerly with the companion. The private constructor makes this the only
         * instance.
         */
        private val INSTANCE = IconBitmapCache()
        
        fun getInstance(): IconBitmapCache = INSTANCE
    }
}
