// Plain stand-in for the Presage (Ogury) ads SDK (an ad service that can't be had here), so the app's code runs.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage instance = new Presage();
    private String apiKey;

    public static Presage getInstance() {
        return instance;
    }

    /**
     * Only keeps the key, unlike Presage, which starts its SDK.
     */
    public void start(String apiKey, Context context) {
        this.apiKey = apiKey;
    }

    public boolean isStarted() {
        return apiKey != null && !apiKey.isEmpty();
    }
}
