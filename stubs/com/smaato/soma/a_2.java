// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

// Hears a banner's landing page: B when it opens (a click), n when it closes.
public interface a_2 {
    void B(BaseView view);
    void n(BaseView view);
}
