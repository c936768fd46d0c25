// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

// The source of an ad (a banner view or a native ad), handed to its listener.
public interface Z {
}
