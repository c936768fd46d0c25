// Stand-in for Flurry (com.flurry.android): a plain stand-in for an outside service that can't be
// had here. It sends nothing; it keeps what it is given.
package com.flurry.android.marketing;

import com.flurry.android.FlurryModule;

/** The push messaging module; no message ever arrives from the service here. */
public final class FlurryMarketingModule implements FlurryModule {
    public final FlurryMarketingOptions options;

    public FlurryMarketingModule(FlurryMarketingOptions options) {
        this.options = options;
    }
}
