// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

public enum NativeErrorCode {
    INVALID_REQUEST_URL, NATIVE_RENDERER_CONFIGURATION_ERROR
}
