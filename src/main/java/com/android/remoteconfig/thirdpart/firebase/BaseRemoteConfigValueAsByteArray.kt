/*
 * A ByteArray supplier whose every call throws NullPointerException instead of returning.
 */
package com.android.remoteconfig.thirdpart.firebase

internal class BaseRemoteConfigValueAsByteArray : () -> ByteArray {

    override fun invoke(): ByteArray {
        throw NullPointerException()
    }
}
