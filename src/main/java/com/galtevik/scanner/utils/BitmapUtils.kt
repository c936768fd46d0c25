/*
 * Bitmap helpers: centre-crop scaling through ThumbnailUtils, and JPEG saving into the app's
 * private cache or files folder under a name taken from the current time.
 */
package com.galtevik.scanner.utils

import android.graphics.Bitmap
import android.media.ThumbnailUtils
import com.android.absbase.AppContext
import java.io.File

object BitmapUtils {

    /** Scales the bitmap to cover width x height and crops the centre. */
    @JvmStatic
    fun scaleAndCrop(bitmap: Bitmap, width: Int, height: Int): Bitmap =
        ThumbnailUtils.extractThumbnail(bitmap, width, height)

    /**
     * Saves the bitmap as a JPEG file, in the app's cache (inCache) or files folder, and returns
     * its path.
     */
    @JvmStatic
    fun saveFile(bitmap: Bitmap, inCache: Boolean): String {
        val context = AppContext.getAppContext()
        val file = File(if (inCache) context.cacheDir else context.filesDir, "image_${System.currentTimeMillis()}.jpg")
        // Quality is 90; use closes the stream even when compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.path
    }
}
