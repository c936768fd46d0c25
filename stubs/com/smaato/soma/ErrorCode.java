// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

public enum ErrorCode {
    NO_ERROR, UNKNOWN_PUBLISHER_OR_ADSPACE_ID
}
