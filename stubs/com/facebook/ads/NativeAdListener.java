// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
