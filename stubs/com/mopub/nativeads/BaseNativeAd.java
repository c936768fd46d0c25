// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
    public interface NativeEventListener {
        void onAdImpressed();
        void onAdClicked();
    }

    NativeEventListener listener;

    public void setNativeEventListener(NativeEventListener listener) {
        this.listener = listener;
    }

    public abstract void destroy();
}
