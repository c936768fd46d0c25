// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

// Hears an ad's response.
public interface e {
    void B(Z source, zj response);
}
