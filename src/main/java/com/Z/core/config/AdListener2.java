/*
 * Callback surface for an ad request. AdRequest forwards its AdCallback events to these methods,
 * so a screen overrides only the ones it needs.
 */
package com.Z.core.config;

import com.Z.core.config.view.ConfigHost;

/**
 * What an ad request (AdLoader) reports to the screen. onLoaded: one network's ad loaded;
 * onFill: the request's ad is ready. Every member has an empty default, so a listener writes
 * only what it uses.
 */
public interface AdListener2 {
    /**
     * Fired once per request, on the first requested event.
     */
    default void onRequest() {
    }

    default void onLoaded(ConfigHost ad) {
    }

    default void onError2(String error) {
    }

    default void onFill(ConfigHost ad) {
    }

    default void onClick(ConfigHost ad) {
    }

    default void onShow(ConfigHost ad) {
    }

    default void onClose(ConfigHost ad) {
    }

    /**
     * Receives the reward type and amount unchanged.
     */
    default void onRewarded2(String action, int amount) {
    }
}
