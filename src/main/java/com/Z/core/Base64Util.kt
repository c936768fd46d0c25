/*
 * An identity function under a decoding name: whatever a caller passes comes back as the same
 * string, with no decoding step.
 */
package com.Z.core

/**
 * NOT a decoder: decodeBase64 hands back its argument unchanged. The code hides some of its
 * strings (URLs) in Base64; by house rule they stay undecoded, so what they name runs on the local
 * defaults instead (R.raw.pe, R.raw.se) and the hidden URLs are never reached.
 */
object Base64Util {
    fun decodeBase64(value: String): String = value
}
