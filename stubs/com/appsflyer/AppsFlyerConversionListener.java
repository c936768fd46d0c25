// Stand-in for AppsFlyer 4.x (com.appsflyer): a plain stand-in for an outside service that can't
// be had here. It reports an organic install and keeps the events it is given.
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onInstallConversionDataLoaded(Map<String, String> conversionData);

    void onInstallConversionFailure(String errorMessage);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String errorMessage);
}
