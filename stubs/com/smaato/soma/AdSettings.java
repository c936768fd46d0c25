// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

// Request settings; only the adspace id and banner size matter to the placeholders.
public class AdSettings {
    private long adspaceId;
    AdDimension dimension = AdDimension.DEFAULT;

    public void B(long publisherId) {
    }

    public void n(long adspaceId) {
        this.adspaceId = adspaceId;
    }

    public void B(boolean enabled) {
    }

    public void B(AdDimension dimension) {
        this.dimension = dimension;
    }

    public void B(String nativeElements) {
    }

    public long getAdspaceId() {
        return adspaceId;
    }
}
