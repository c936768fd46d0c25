// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

// n: fits its container, Z: 728x90, B: 320x50.
public class AdSize {
    public static final AdSize n = new AdSize(-1, 50);
    public static final AdSize Z = new AdSize(728, 90);
    public static final AdSize B = new AdSize(320, 50);
    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
