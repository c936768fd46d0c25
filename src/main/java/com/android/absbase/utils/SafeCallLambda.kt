/*
 * When invoked, closes the given Closeable, skipping null, and returns true.
 */
package com.android.absbase.utils

import java.io.Closeable

private class SafeCallLambda(val closeable: Closeable?) : Function0<Boolean> {
  override fun invoke(): Boolean {
    closeable?.close()
    return true
  }
}
