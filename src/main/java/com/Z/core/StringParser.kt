/*
 * Helpers that parse an int with a fallback and split trimmed text by a regex.
 */
package com.Z.core

object StringParser {

    /**
     * Surrounding whitespace is ignored; any text that is not a valid Int, including out-of-range
     * numbers, yields defaultValue.
     */
    fun parseIntOrDefault(valueStr: String, defaultValue: Int): Int {
        return valueStr.trim().toIntOrNull() ?: defaultValue
    }

    /**
     * Example: " a , b ,, " trims to "a , b ,,", splits into a, b, "", "", and the trailing empty
     * tokens are dropped, giving [a, b].
     */
    fun splitCommaList(valueStr: String): Array<String> {
        return splitTrimmedTrailing(valueStr, "\\s*,\\s*")
    }

    // Splits the trimmed input and drops trailing empty tokens.
    fun splitTrimmedTrailing(valueStr: String, split: String): Array<String> {
        val tokens: List<String> = Regex(split).split(valueStr.trim())
        // When every token is empty, this is -1, so the result is an empty array.
        val lastContent = tokens.indexOfLast { it.isNotEmpty() }
        return tokens.take(lastContent + 1).toTypedArray()
    }

    /**
     * Unlike splitTrimmedTrailing, trailing empty tokens are kept.
     */
    fun splitTrimmed(valueStr: String, split: String): Array<String> {
        val tokens: List<String> = Regex(split).split(valueStr.trim())
        return tokens.toTypedArray()
    }
}
