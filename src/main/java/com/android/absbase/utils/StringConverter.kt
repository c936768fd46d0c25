package com.android.absbase.utils

import java.security.MessageDigest

object StringConverter {
    /** The MD5 of [text] in lower-case hex: safe as a file or preference name. */
    @JvmStatic
    fun convert(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    @JvmStatic
    fun toFileName(url: String): String? = convert(url)
}
