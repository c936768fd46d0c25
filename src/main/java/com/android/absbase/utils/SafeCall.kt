package com.android.absbase.utils

object SafeCall {

  // Returns defaultValue when func throws or yields null.
  fun <T> call(func: () -> T, defaultValue: T): T {
    return try {
      // A null result also maps to defaultValue.
      func.invoke() ?: defaultValue
    } catch (e: Throwable) {
      defaultValue
    }
  }
}
