package com.android.absbase.utils

object ArrayUtils {
    @JvmStatic
    fun concat(first: Array<String>, second: Array<String>): Array<String> = first + second

    @JvmStatic
    fun contains(array: Array<String>, value: String) = array.contains(value)
}
