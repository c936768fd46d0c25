/*
 * Wraps Glide so that callers get a decoded Bitmap through a one-method callback instead of
 * writing a Glide target.
 */
package com.galtevik.scanner.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Loads an image url (or file path) as a Bitmap through Glide and hands it to the callback on the
 * main thread; nothing is handed on when the load fails.
 */
object ImageLoader {

    interface ImageLoadCallback {
        /**
         * Called from load only with a Bitmap, though the parameter type is Any?.
         */
        fun onLoaded(resource: Any?)
    }

    fun load(context: Context, url: String, callback: ImageLoadCallback) {
        // A CustomTarget built without a size asks Glide for the image at its original size.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onLoaded(resource)
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
