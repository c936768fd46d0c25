// Stand-in for the remote-config service (it can't be had here): it answers the defaults the app
// sets; a fetch finds no remote values, so they stay in force. A key without a default answers
// an empty string.
package com.android.remoteconfig.thirdpart

object RemoteConfigHolder {
    private val delegate = object : ConfigProvider {
        private var logger: ConfigProvider.EventLogger? = null
        private val defaults = HashMap<String, Any>()

        override fun configure(logger: ConfigProvider.EventLogger, debug: Boolean) {
            this.logger = logger
        }

        override fun setDefaults(defaults: Map<String, Any>) {
            this.defaults.putAll(defaults)
        }

        override fun fetchAndActivate() {
            logger?.log("fetchAndActivate: no remote values, defaults stay")
        }

        override fun getBoolean(key: String): Boolean = getValue(key).asString().toBoolean()

        override fun getValue(key: String): ConfigProvider.ConfigValue {
            val value = defaults[key]
            return object : ConfigProvider.ConfigValue {
                override fun asString(): String = value?.toString() ?: ""

                override fun getSource(): Int =
                        if (value == null) ConfigProvider.SOURCE_STATIC else ConfigProvider.SOURCE_DEFAULT
            }
        }
    }

    fun getDelegate(): ConfigProvider = delegate
}
