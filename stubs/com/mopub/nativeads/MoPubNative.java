// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

import android.content.Context;
import com.mopub.mobileads.MoPubActivity;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);
        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubAdRenderer<?> renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer<?> renderer) {
        this.renderer = renderer;
    }

    /**
     * Makes no ad request, unlike MoPub: a non-empty ad unit id always yields the same placeholder
     * StaticNativeAd.
     */
    public void makeRequest() {
        MoPubActivity.post(() -> {
            if (listener == null) return;
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onNativeFail(NativeErrorCode.INVALID_REQUEST_URL);
                return;
            }
            StaticNativeAd ad = new StaticNativeAd();
            if (renderer == null || !renderer.supports(ad)) {
                listener.onNativeFail(NativeErrorCode.NATIVE_RENDERER_CONFIGURATION_ERROR);
                return;
            }
            listener.onNativeLoad(new NativeAd(ad));
        });
    }

    public void destroy() {
        listener = null;
        renderer = null;
    }
}
