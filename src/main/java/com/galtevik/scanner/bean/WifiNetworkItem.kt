/*
 * Holds one saved network's SSID, which may be null, and an encryption index that defaults to 0.
 */
package com.galtevik.scanner.bean

/** A configured Wi-Fi network for the create form: its SSID and its R.array.wifi_encryption index. */
class WifiNetworkItem {
    var ssid: String? = null
    var encryption: Int = 0
}
