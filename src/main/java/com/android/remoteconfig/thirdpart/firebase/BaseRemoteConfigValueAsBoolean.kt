/*
 * A Boolean supplier whose every call throws NullPointerException instead of returning.
 */
package com.android.remoteconfig.thirdpart.firebase

internal class BaseRemoteConfigValueAsBoolean : () -> Boolean {

    override fun invoke(): Boolean {
        throw NullPointerException()
    }
}
