// Stand-in for Google Play services (com.google.android.gms.common): a plain stand-in for an
// outside service that can't be had here. Play services count as present and up to date.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
