// Stand-in for the remote-config service's interface (the service can't be had here); see
// RemoteConfigHolder for what it answers.
package com.android.remoteconfig.thirdpart

interface ConfigProvider {
    fun configure(logger: EventLogger, debug: Boolean)

    fun setDefaults(defaults: Map<String, Any>)

    fun fetchAndActivate()

    fun getBoolean(key: String): Boolean

    fun getValue(key: String): ConfigValue

    interface EventLogger {
        fun log(text: String)

        fun recordEvent(eventName: String, vararg params: String)
    }

    interface ConfigValue {
        fun asString(): String?

        /** Where the value came from: SOURCE_STATIC (none set) or SOURCE_DEFAULT. */
        fun getSource(): Int
    }

    companion object {
        const val SOURCE_STATIC = 0
        const val SOURCE_DEFAULT = 1
    }
}
