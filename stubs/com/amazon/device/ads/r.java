// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

// An ad (banner, interstitial or modeless interstitial), handed to its listener.
public interface r {
}
