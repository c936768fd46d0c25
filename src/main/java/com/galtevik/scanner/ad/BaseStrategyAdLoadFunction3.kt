/*
 * Wraps a BaseStrategyAd as a function that hands each AdListener to its requestTag and returns
 * that String.
 */
package com.galtevik.scanner.ad

import unnamed.AdListener

internal class BaseStrategyAdLoadFunction3(private val receiver: BaseStrategyAd) : (AdListener) -> String {
    override fun invoke(p1: AdListener): String {
        return receiver.requestTag(p1)
    }
}
