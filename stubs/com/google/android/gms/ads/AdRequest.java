// Plain stand-in for the Google Mobile Ads SDK, legacy pre-v20 API (an ad service that can't be had here), so the app's code runs.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;
    // The id that an emulator goes by.
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        private final Set<String> testDevices = new HashSet<>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(testDevices);
        }
    }

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    // This device's id: the MD5 of ANDROID_ID in upper-case hex, or DEVICE_ID_EMULATOR when there is none.
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty() || Build.DEVICE.contains("generic")) return testDevices.contains(DEVICE_ID_EMULATOR);
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return testDevices.contains(String.format(Locale.US, "%032X", new BigInteger(1, md5.digest(androidId.getBytes("UTF-8")))));
        } catch (Exception e) {
            return false;
        }
    }
}
