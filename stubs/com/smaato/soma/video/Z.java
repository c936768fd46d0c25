// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.video;

// Hears a rewarded video as an interstitial is heard (r loaded, Z failed, n shown, e clicked,
// B closed), and v rewarded; p, Q, E, a: video progress (none here).
public interface Z extends com.smaato.soma.interstitial.n {
    void v();
    void p();
    void Q();
    void E();
    void a();
}
