/*
 * Reads two optional integers from the loaded remote config JSON: "switch" sets switchValue, which
 * is true only for 1, and "sss" sets sssLimit.
 */
package com.galtevik.scanner.function.billing

import com.android.remoteconfig.thirdpart.ConfigProvider.ConfigValue
import com.galtevik.scanner.function.config.RemoteValue

class BillingSwitchConfig : RemoteValue() {
    var switchValue: Boolean? = null
        private set
    var sssLimit: Int? = null
        private set

    override fun onConfigLoaded(value: ConfigValue) {
        super.onConfigLoaded(value)
        val jsonObject = json
        if (jsonObject != null) {
            val switchRaw = jsonObject.optInt("switch", -1)
            // -1 stands for a missing key, so an absent key or a literal -1 keeps the previous
            // value, which starts as null.
            if (switchRaw != -1) {
                switchValue = switchRaw == 1
            }
            val sssRaw = jsonObject.optInt("sss", -1)
            if (sssRaw != -1) {
                sssLimit = sssRaw
            }
        }
    }
}
