/*
 * Holds whether ads are enabled and optional size and cache limits; enabled defaults to debug
 * builds or the stub config, and copyFrom overwrites all three values.
 */
package com.Z.core.config.view

import com.Z.core.StubConfig
import com.android.absbase.utils.DebugUtils

open class AdOptions(enable: Boolean = DebugUtils.isDebuggable() || StubConfig.isEnabled()) {

    var isEnabled: Boolean = enable
        private set
    var sizeLimit: Int? = null
        private set
    var cacheLimit: Int? = null
        private set

    fun copyFrom(options: AdOptions) {
        isEnabled = options.isEnabled
        sizeLimit = options.sizeLimit
        cacheLimit = options.cacheLimit
    }
}
