// Stand-in for Google Play services' advertising id (com.google.android.gms.ads.identifier): a
// plain stand-in for an outside service that can't be had here. The device has no advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import java.io.IOException;

public class AdvertisingIdClient {
    /** An Info without an id: there is no advertising id here. */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        // Returns at once and never throws, even on the main thread, where the real client throws
        // IllegalStateException.
        return new Info(null);
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
