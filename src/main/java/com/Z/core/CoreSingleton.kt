/*
 * Lazily creates one ConfigManager listener using double-checked locking; its change callback is
 * empty.
 */
package com.Z.core

import com.gardadex.ConfigManager

class CoreSingleton private constructor() : ConfigManager.ConfigListener {

    @Synchronized
    override fun onConfigChanged() {
    }

    companion object {
        @Volatile
        private var instance: CoreSingleton? = null

        /**
         * Volatile plus the second check inside the lock mean concurrent first calls create a
         * single instance.
         */
        fun getInstance(): CoreSingleton {
            if (instance == null) {
                synchronized(CoreSingleton::class.java) {
                    if (instance == null) {
                        instance = CoreSingleton()
                    }
                }
            }
            return instance!!
        }
    }
}
