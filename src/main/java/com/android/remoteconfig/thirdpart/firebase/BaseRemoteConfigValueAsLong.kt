/*
 * A Long supplier whose every call throws NullPointerException instead of returning.
 */
package com.android.remoteconfig.thirdpart.firebase

internal class BaseRemoteConfigValueAsLong : () -> Long {

    override fun invoke(): Long {
        throw NullPointerException()
    }
}
