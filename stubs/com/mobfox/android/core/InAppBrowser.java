// Plain stand-in for the Mobfox SDK (an ad service that can't be had here), so the app's code runs.
package com.mobfox.android.core;

import android.app.Activity;

public class InAppBrowser extends Activity {
}
