// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

/**
 * Every getter gives a fixed value, where MoPub returns the content of the ad it served.
 */
public class StaticNativeAd extends BaseNativeAd {
    public String getTitle() {
        return "MoPub Ad";
    }

    public String getText() {
        return "A placeholder ad";
    }

    public String getCallToAction() {
        return "Open";
    }

    public String getMainImageUrl() {
        return null;
    }

    public String getIconImageUrl() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getPrivacyInformationIconImageUrl() {
        return null;
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return null;
    }

    @Override
    public void destroy() {
        listener = null;
    }
}
