/*
 * Shows short or long toasts by posting each Toast call as a Runnable to Dispatcher with a zero
 * delay. The one-argument form uses the application context.
 */
package com.android.absbase.utils

import android.content.Context
import android.widget.Toast
import com.android.absbase.AppContext

object ToastUtils {

    fun showShortToast(context: Context, text: String) {
        Dispatcher.post(Runnable { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }, 0L, 1)
    }

    fun showShortToast(text: String) {
        showShortToast(AppContext.appContext, text)
    }

    fun showLongToast(context: Context, text: String) {
        Dispatcher.post(Runnable { Toast.makeText(context, text, Toast.LENGTH_LONG).show() }, 0L, 1)
    }
}
