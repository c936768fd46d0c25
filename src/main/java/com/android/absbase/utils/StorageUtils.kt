package com.android.absbase.utils

import android.content.Context
import java.io.File

object StorageUtils {
    /**
     * The folder [name] under the app's external files folder when [external] is set and that
     * storage is there, else under its internal files folder; made if missing.
     */
    @JvmStatic
    fun getDirPath(context: Context, name: String, external: Boolean): String {
        val root = (if (external) context.getExternalFilesDir(null) else null) ?: context.filesDir
        val dir = File(root, name)
        dir.mkdirs()
        return dir.absolutePath
    }
}
