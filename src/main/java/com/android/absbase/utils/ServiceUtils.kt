package com.android.absbase.utils

import android.content.Context
import android.content.Intent
import android.os.Build

object ServiceUtils {
    /** From Android O a foreground start: BaseService moves itself to the foreground. */
    @JvmStatic
    fun startService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(intent)
        else context.startService(intent)
    }
}
