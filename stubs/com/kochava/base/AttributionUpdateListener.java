// Stand-in for Kochava 3.x (com.kochava.base): a plain stand-in for an outside service that
// can't be had here. It reports no attribution (organic) and keeps the events it is given.
package com.kochava.base;

public interface AttributionUpdateListener {
    void onAttributionUpdated(String attribution);
}
