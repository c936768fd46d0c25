// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

// n() is the message, B() the code.
public class AdError {
    static final int REQUEST_ERROR = 1;
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String n() {
        return message;
    }

    public int B() {
        return code;
    }
}
