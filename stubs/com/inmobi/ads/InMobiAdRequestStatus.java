// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode { REQUEST_INVALID }

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return "Invalid placement id (" + statusCode + ")";
    }
}
