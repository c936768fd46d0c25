// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.video;

// Hears a rewarded video: r loaded, Z failed, n shown, e clicked, v rewarded, B closed; p, Q, E, a: video progress (none here).
public interface Z {
    void r();
    void Z();
    void n();
    void e();
    void v();
    void B();
    void p();
    void Q();
    void E();
    void a();
}
