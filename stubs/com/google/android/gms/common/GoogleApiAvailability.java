// Stand-in for Google Play services (com.google.android.gms.common): a plain stand-in for an
// outside service that can't be had here. Play services count as present and up to date.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (success): Play services are available. */
    public int isGooglePlayServicesAvailable(Context context) {
        // The result is fixed, whereas the real check can report missing or outdated services.
        return 0;
    }
}
