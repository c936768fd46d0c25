/*
 * Wraps a NativeAdWrapper as a function that hands each AdListener to its nativeRequestTag and
 * returns that String.
 */
package com.galtevik.scanner.ad

import unnamed.AdListener

internal class NativeAdWrapperLoadFunction1(private val receiver: NativeAdWrapper) : (AdListener) -> String {
    override fun invoke(p1: AdListener): String {
        return receiver.nativeRequestTag(p1)
    }
}
