/*
 * Stateless object whose single method returns at once, with no effects.
 */
package com.Z.core

/** Started with the ad SDK; holds nothing yet, so noop() does nothing. */
object PlaceholderHelper {
    fun noop() {
    }
}
