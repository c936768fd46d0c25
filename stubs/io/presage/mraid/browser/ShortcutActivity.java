// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage.mraid.browser;

import android.app.Activity;

public class ShortcutActivity extends Activity {
}
