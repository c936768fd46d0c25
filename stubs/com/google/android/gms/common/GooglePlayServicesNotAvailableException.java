// Stand-in for Google Play services (com.google.android.gms.common): a plain stand-in for an
// outside service that can't be had here. Play services count as present and up to date.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
