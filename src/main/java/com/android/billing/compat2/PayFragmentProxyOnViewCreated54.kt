/*
 * Declares a suspending function with an empty body; calling it has no effect.
 */
package com.android.billing.compat2

suspend fun payFragmentProxyOnViewCreated54() {
}
