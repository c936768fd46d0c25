/*
 * Holds no fields, so calling release() any number of times changes nothing.
 */
package com.Z.core

/** Released at the ad SDK's start; nothing is opened before it, so release() has nothing to close. */
object MpOpenHelper {
    fun release() {
    }
}
