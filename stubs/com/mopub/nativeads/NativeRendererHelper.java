// Plain stand-in for the MoPub SDK (an ad service that can't be had here), so the app's code runs.
package com.mopub.nativeads;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;

public class NativeRendererHelper {
    /**
     * Ignores imageUrl and draws a flat colour, where MoPub loads that image.
     */
    public static void addPrivacyInformationIcon(ImageView view, String imageUrl, String clickThroughUrl) {
        view.setImageDrawable(new ColorDrawable(0xFF7F8C8D));
        view.setOnClickListener(clickThroughUrl == null ? null : v -> v.getContext()
                .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickThroughUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
