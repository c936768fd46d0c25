// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.view;

public class AppLovinCarouselViewSettings {
    public static boolean USE_VIDEO_SCREENSHOTS_AS_IMAGES = true;
}
