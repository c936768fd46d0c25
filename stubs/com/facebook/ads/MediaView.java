// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

// Holds the placeholder once a native ad registers it; it plays nothing, so the listener is only kept.
public class MediaView extends FrameLayout {
    MediaViewListener listener;

    public MediaView(Context context) {
        super(context);
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }
}
