/*
 * Runs PayManager's one-time initialization and discards its result.
 */
package com.android.billing.compat2

suspend fun payManagerInit2() {
    PayManager.initIfNeed()
}
