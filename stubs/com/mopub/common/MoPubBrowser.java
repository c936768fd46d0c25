// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.common;

import android.app.Activity;

/**
 * An empty activity, where MoPub's shows an ad's landing page in an in-app browser.
 */
public class MoPubBrowser extends Activity {
}
