// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.graphics.Rect;

// Hears an ad: B(r, AdProperties) loaded, B(r, AdError) failed, B(r) clicked (expanded), Z(r) dismissed,
// r(r) collapsed, n(r) expired, B(r, Rect) resized.
public abstract class tf {
    public void B(r ad, AdProperties properties) {
    }

    public void B(r ad, AdError error) {
    }

    public void B(r ad) {
    }

    public void Z(r ad) {
    }

    public void r(r ad) {
    }

    public void n(r ad) {
    }

    public void B(r ad, Rect rect) {
    }
}
