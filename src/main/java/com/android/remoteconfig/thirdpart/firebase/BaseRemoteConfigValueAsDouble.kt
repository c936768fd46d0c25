/*
 * A Double supplier whose every call throws NullPointerException instead of returning.
 */
package com.android.remoteconfig.thirdpart.firebase

internal class BaseRemoteConfigValueAsDouble : () -> Double {

    override fun invoke(): Double {
        throw NullPointerException()
    }
}
