// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd implements BaseNativeAd.NativeEventListener {
    public interface MoPubNativeEventListener {
        void onImpression(View view);
        void onClick(View view);
    }

    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener listener;
    private View view;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
        baseNativeAd.setNativeEventListener(this);
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.listener = listener;
    }

    /**
     * Reports the impression at once, where MoPub waits until the view has been seen on screen.
     */
    public void prepare(View view) {
        this.view = view;
        view.setOnClickListener(v -> { if (baseNativeAd.listener != null) baseNativeAd.listener.onAdClicked(); });
        if (baseNativeAd.listener != null) baseNativeAd.listener.onAdImpressed();
    }

    @Override
    public void onAdImpressed() {
        if (listener != null) listener.onImpression(view);
    }

    @Override
    public void onAdClicked() {
        if (listener != null) listener.onClick(view);
    }

    public void destroy() {
        if (view != null) view.setOnClickListener(null);
        view = null;
        listener = null;
    }
}
