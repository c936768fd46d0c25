// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.interstitial;

// Hears an interstitial: r loaded, Z failed, n shown, e clicked, B closed.
public interface n {
    void r();
    void Z();
    void n();
    void e();
    void B();
}
