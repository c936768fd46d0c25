// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.mobileads;

import android.app.Activity;

/**
 * An empty activity, where MoPub's plays the video an MRAID ad opens.
 */
public class MraidVideoPlayerActivity extends Activity {
}
