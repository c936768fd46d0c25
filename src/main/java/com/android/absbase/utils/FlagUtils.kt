package com.android.absbase.utils

/** Bit flags packed in an Int. */
object FlagUtils {
    @JvmStatic
    fun has(flags: Int, flag: Int) = flags and flag == flag

    @JvmStatic
    fun addFlag(flags: Int, flag: Int) = flags or flag
}
