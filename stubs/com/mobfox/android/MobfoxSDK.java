// Plain stand-in for the Mobfox SDK (an ad service that can't be had here), so the app's code runs.
package com.mobfox.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.mobfox.android.Ads.InterstitialActivity;
import java.util.HashMap;
import java.util.Map;

public class MobfoxSDK {
    public interface MFXBannerListener {
        void onBannerLoaded(MFXBanner banner);
        void onBannerLoadFailed(MFXBanner banner, String error);
        void onBannerShown(MFXBanner banner);
        void onBannerClicked(MFXBanner banner, String url);
        void onBannerClosed(MFXBanner banner);
        void onBannerFinished(MFXBanner banner);
    }

    public interface MFXInterstitialListener {
        void onInterstitialLoaded(MFXInterstitial interstitial);
        void onInterstitialLoadFailed(MFXInterstitial interstitial, String error);
        void onInterstitialShown(MFXInterstitial interstitial);
        void onInterstitialClicked(MFXInterstitial interstitial, String url);
        void onInterstitialClosed(MFXInterstitial interstitial);
        void onInterstitialFinished(MFXInterstitial interstitial);
    }

    public interface MFXNativeListener {
        void onNativeLoaded(MFXNative ad);
        void onNativeLoadFailed(MFXNative ad, String error);
        void onNativeImagesReady(MFXNative ad);
        void onNativeClicked(MFXNative ad);
    }

    public static class MFXBanner {
        final Context context;
        final int width;
        final int height;
        final String inventoryHash;
        MFXBannerListener listener;
        TextView view;

        MFXBanner(Context context, int width, int height, String inventoryHash, MFXBannerListener listener) {
            this.context = context;
            this.width = width;
            this.height = height;
            this.inventoryHash = inventoryHash;
            this.listener = listener;
        }
    }

    public static class MFXInterstitial {
        final Context context;
        final String inventoryHash;
        MFXInterstitialListener listener;
        boolean ready;

        MFXInterstitial(Context context, String inventoryHash, MFXInterstitialListener listener) {
            this.context = context;
            this.inventoryHash = inventoryHash;
            this.listener = listener;
        }
    }

    public static class MFXNative {
        final String inventoryHash;
        MFXNativeListener listener;
        boolean loaded;
        View view;

        MFXNative(String inventoryHash, MFXNativeListener listener) {
            this.inventoryHash = inventoryHash;
            this.listener = listener;
        }
    }

    private static final String NO_HASH = "missing inventory hash";

    // Nothing to set up for the placeholders.
    public static void init(Context context) {
    }

    public static MFXBanner createBanner(Context context, int width, int height, String inventoryHash, MFXBannerListener listener) {
        return new MFXBanner(context, width, height, inventoryHash, listener);
    }

    // The placeholder never changes, so there is nothing to refresh.
    public static void setBannerRefresh(MFXBanner banner, int seconds) {
    }

    /**
     * Any non-empty inventory hash succeeds with a local placeholder instead of an ad fetched from
     * the network.
     */
    public static void loadBanner(MFXBanner banner) {
        InterstitialActivity.post(() -> {
            if (banner.listener == null) return;
            if (banner.inventoryHash == null || banner.inventoryHash.isEmpty()) {
                banner.listener.onBannerLoadFailed(banner, NO_HASH);
                return;
            }
            banner.view = InterstitialActivity.placeholder(banner.context);
            float density = banner.context.getResources().getDisplayMetrics().density;
            banner.view.setLayoutParams(new ViewGroup.LayoutParams((int) (banner.width * density), (int) (banner.height * density)));
            // The click reports a null url because the placeholder has no landing page.
            banner.view.setOnClickListener(v -> { if (banner.listener != null) banner.listener.onBannerClicked(banner, null); });
            banner.listener.onBannerLoaded(banner);
        });
    }

    public static void addBannerViewTo(MFXBanner banner, ViewGroup parent) {
        if (banner.view == null) return;
        if (banner.view.getParent() instanceof ViewGroup) ((ViewGroup) banner.view.getParent()).removeView(banner.view);
        parent.addView(banner.view);
        if (banner.listener != null) banner.listener.onBannerShown(banner);
    }

    public static void releaseBanner(MFXBanner banner) {
        if (banner.view != null && banner.view.getParent() instanceof ViewGroup) ((ViewGroup) banner.view.getParent()).removeView(banner.view);
        banner.view = null;
        banner.listener = null;
    }

    public static MFXInterstitial createInterstitial(Context context, String inventoryHash, MFXInterstitialListener listener) {
        return new MFXInterstitial(context, inventoryHash, listener);
    }

    /**
     * Any non-empty hash becomes ready with no network fetch.
     */
    public static void loadInterstitial(MFXInterstitial ad) {
        InterstitialActivity.post(() -> {
            if (ad.listener == null) return;
            if (ad.inventoryHash == null || ad.inventoryHash.isEmpty()) {
                ad.listener.onInterstitialLoadFailed(ad, NO_HASH);
                return;
            }
            ad.ready = true;
            ad.listener.onInterstitialLoaded(ad);
        });
    }

    public static void showInterstitial(MFXInterstitial ad) {
        if (!ad.ready) return;
        ad.ready = false;
        InterstitialActivity.open(ad.context, new InterstitialActivity.Show() {
            public void shown() { if (ad.listener != null) ad.listener.onInterstitialShown(ad); }
            // The click reports a null url because the placeholder has no landing page.
            public void clicked() { if (ad.listener != null) ad.listener.onInterstitialClicked(ad, null); }
            public void closed() {
                if (ad.listener == null) return;
                ad.listener.onInterstitialFinished(ad);
                ad.listener.onInterstitialClosed(ad);
            }
        });
    }

    public static void releaseInterstitial(MFXInterstitial ad) {
        ad.listener = null;
        ad.ready = false;
    }

    public static MFXNative createNative(Context context, String inventoryHash, MFXNativeListener listener) {
        return new MFXNative(inventoryHash, listener);
    }

    public static void loadNative(MFXNative ad) {
        InterstitialActivity.post(() -> {
            if (ad.listener == null) return;
            if (ad.inventoryHash == null || ad.inventoryHash.isEmpty()) {
                ad.listener.onNativeLoadFailed(ad, NO_HASH);
                return;
            }
            ad.loaded = true;
            ad.listener.onNativeLoaded(ad);
        });
    }

    /**
     * Fixed placeholder texts stand in for served ad assets, and the map is empty before a load.
     */
    public static Map<String, String> getNativeTexts(MFXNative ad) {
        Map<String, String> texts = new HashMap<>();
        if (!ad.loaded) return texts;
        texts.put("title", "Mobfox Ad");
        texts.put("desc", "A placeholder ad");
        texts.put("ctatext", "Open");
        return texts;
    }

    // The placeholder has no images to fetch.
    public static Map<String, String> getNativeImageUrls(MFXNative ad) {
        return new HashMap<>();
    }

    public static void registerNativeForInteraction(Context context, MFXNative ad, View view) {
        ad.view = view;
        view.setOnClickListener(v -> callToActionClicked(ad));
    }

    public static void callToActionClicked(MFXNative ad) {
        if (ad.loaded && ad.listener != null) ad.listener.onNativeClicked(ad);
    }

    public static void releaseNative(MFXNative ad) {
        if (ad.view != null) ad.view.setOnClickListener(null);
        ad.view = null;
        ad.listener = null;
        ad.loaded = false;
    }
}
