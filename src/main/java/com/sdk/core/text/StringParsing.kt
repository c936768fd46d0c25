/*
 * Each extension passes its receiver string to StringParser and returns the array unchanged.
 */
package com.sdk.core.text

import com.Z.core.StringParser

/** The extension form that callers use of StringParser's splitters. */
fun String.splitCommaList(): Array<String> = StringParser.splitCommaList(this)

fun String.splitTrimmed(split: String): Array<String> = StringParser.splitTrimmed(this, split)
