/*
 * One WifiParsedResult goes to execute, and doInBackground reads only args[0]. It stops and
 * returns null at the first step that fails: Wi-Fi staying off, or addNetwork answering with a
 * negative id. Otherwise it goes on to enable the network and reconnect. The network's encryption
 * type and password choose one of three WifiConfiguration setups. quoted and isHexWepKey shape the
 * strings that those setups store.
 */
package com.google.zxing.client.android.wifi;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.client.result.WifiParsedResult;

/**
 * Joins the Wi-Fi network of a scanned result through WifiManager, off the main thread: turns
 * Wi-Fi on if needed, adds the network (open, WEP or WPA), enables it and reconnects.
 */
public final class WifiConfigManager extends AsyncTask<WifiParsedResult, Void, Void> {

  private static final String TAG = WifiConfigManager.class.getSimpleName();

  private final WifiManager wifiManager;

  public WifiConfigManager(WifiManager wifiManager) {
    this.wifiManager = wifiManager;
  }

  @Override
  protected Void doInBackground(WifiParsedResult... args) {
    WifiParsedResult network = args[0];
    // setWifiEnabled is called only when Wi-Fi is off, and if that call returns false, nothing is
    // configured.
    if (!wifiManager.isWifiEnabled() && !wifiManager.setWifiEnabled(true)) {
      Log.w(TAG, "Wi-Fi could not be turned on");
      return null;
    }
    String type = network.getNetworkEncryption();
    String password = network.getPassword();
    WifiConfiguration config = new WifiConfiguration();
    config.SSID = quoted(network.getSsid());
    config.hiddenSSID = network.isHidden();
    // A missing or empty password makes the network open whatever the type says, so type WPA with
    // password "" gets KeyMgmt.NONE. Any other type except WEP, such as WPA, takes the
    // pre-shared-key branch.
    if (password == null || password.isEmpty() || type == null || "nopass".equalsIgnoreCase(type)) {
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
    } else if ("WEP".equalsIgnoreCase(type)) {
      // A key of 10 or 26 hex digits is stored raw. Any other key, such as the 5-character abcde,
      // is wrapped in double quotes, which WifiConfiguration reads as an ASCII key.
      config.wepKeys[0] = isHexWepKey(password) ? password : quoted(password);
      config.wepTxKeyIndex = 0;
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
    } else {
      config.preSharedKey = quoted(password);
      config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    }
    int networkId = wifiManager.addNetwork(config);
    if (networkId < 0) {
      Log.w(TAG, "Unable to add network " + network.getSsid());
      return null;
    }
    // Passing true disables the other saved networks, so the device joins this one. reconnect runs
    // only when enabling succeeded.
    if (wifiManager.enableNetwork(networkId, true)) {
      wifiManager.reconnect();
    }
    return null;
  }

  private static String quoted(String value) {
    return '"' + value + '"';
  }

  private static boolean isHexWepKey(String value) {
    int length = value.length();
    // Example: 1A2B3C4D5E (10 hex digits) passes, while 1A2B3C4D5 (9 digits) and a 10-character
    // key with a G both fail.
    return (length == 10 || length == 26) && value.matches("[0-9A-Fa-f]+");
  }
}
