// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.interstitial.ui;

import android.app.Activity;

public class InterstitialAndroid8TransparentActivity extends Activity {
}
