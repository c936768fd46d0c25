// Plain stand-in for the Facebook Audience Network SDK (an ad service that can't be had here), so the app's code runs.
package com.facebook.ads;

import android.content.Context;

public class AdIconView extends MediaView {
    public AdIconView(Context context) {
        super(context);
    }
}
