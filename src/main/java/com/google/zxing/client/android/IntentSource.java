/*
 * Lists four scan-request origins, with NONE for scans started inside the app; the enum carries no
 * data.
 */
package com.google.zxing.client.android;

/**
 * Where a scan request came from. The capture tab is opened from the app itself, so its source is
 * NONE; IntentSourceSwitchMap numbers these for the capture screen's switches.
 */
public enum IntentSource {

  NATIVE_APP_INTENT,
  PRODUCT_SEARCH_LINK,
  ZXING_LINK,
  NONE

}
