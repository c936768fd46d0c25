/*
 * Keeps at most one lazily created AppSingleton, a ConfigManager listener, guarded by the
 * companion's lock.
 */
package com.Z.core

import com.gardadex.ConfigManager

class AppSingleton private constructor() : ConfigManager.ConfigListener {
    companion object {
        private var instance: AppSingleton? = null
        
        @Synchronized
        fun createIfAbsent() {
            // A second call sees the existing instance and returns without replacing it.
            if (instance != null) return
            instance = AppSingleton()
        }
    }
    
    @Synchronized
    override fun onConfigChanged() {
    }
}
