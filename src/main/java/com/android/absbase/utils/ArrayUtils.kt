package com.android.absbase.utils

object ArrayUtils {
    @JvmStatic
    fun concat(first: Array<out String>, second: Array<out String>): Array<String> = arrayOf(*first, *second)

    @JvmStatic
    fun contains(array: Array<String>, value: String) = array.contains(value)
}
