/*
 * Exposes the device's country lookup as a static call that never returns null, giving the empty
 * string when no country is found.
 */
package com.Z.core

import com.android.absbase.AppContext
import com.android.absbase.utils.ScreenUtils

/**
 * The user's country code (SIM country, else the locale's region), used by the remote rules and
 * the report fields named "country".
 */
class AppInfoProvider {
    companion object {
        fun resolveId(): String = ScreenUtils.getCountry(AppContext.getAppContext()) ?: ""
    }
}
