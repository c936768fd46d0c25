package com.galtevik.scanner.ad

/** Callbacks of an ad place. */
class AdCallbacks {
    /** Told about the ad shown in an AdContainer. */
    interface Callback
}
