/*
 * A singleton whose refresh() starts the AutoTimeSync clock check and then the IpLocator lookup.
 */
package com.Z.core

class TimeSyncManager {
    companion object {
        @JvmStatic
        private val instance: TimeSyncManager = TimeSyncManager()

        fun getInstance(): TimeSyncManager {
            return instance
        }
    }

    private constructor() {
    }

    fun refresh() {
        AutoTimeSync.start()
        IpLocator.start()
    }
}
