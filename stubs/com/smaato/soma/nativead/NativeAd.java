// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma.nativead;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.smaato.soma.AdSettings;
import com.smaato.soma.AdType;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.Z;
import com.smaato.soma.e;
import com.smaato.soma.interstitial.InterstitialActivity;
import com.smaato.soma.internal.r.B_2;
import com.smaato.soma.zj;

// A native ad: e() loads; the response comes to B(Z, zj), which fills the views given to the
// B/n setters and hands it on to the listener; B() destroys.
public class NativeAd implements e, Z {
    private static final int COLOR = 0xFF2C3E50;
    private final AdSettings settings = new AdSettings();
    private e listener;
    private Button callToAction;
    private ImageView mainImage;
    private ImageView icon;
    private TextView title;
    private TextView text;
    private RatingBar rating;

    public NativeAd(Context context) {
    }

    public AdSettings E() {
        return settings;
    }

    public void B(e listener) {
        this.listener = listener;
    }

    /**
     * Sends no request to Smaato: the views set below get fixed text, a flat colour in place of
     * downloaded images, and a rating of 0.
     */
    public void e() {
        InterstitialActivity.post(() -> {
            zj response = zj.forAdspace(settings.getAdspaceId(), AdType.NATIVE);
            if (response.V() == ErrorCode.NO_ERROR) B(this, response);
            else B(response);
        });
    }

    @Override
    public void B(Z source, zj response) {
        B_2 content = response == null ? null : response.Y();
        if (content != null) {
            if (title != null) title.setText(content.B());
            if (text != null) text.setText(content.e());
            if (callToAction != null) callToAction.setText(content.E());
            if (mainImage != null) mainImage.setBackgroundColor(COLOR);
            if (icon != null) icon.setBackgroundColor(COLOR);
            if (rating != null) rating.setRating(content.p());
        }
        if (listener != null) listener.B(source, response);
    }

    public void B(zj response) {
        if (listener != null) listener.B(null, response);
    }

    public NativeAd B(Button view) {
        callToAction = view;
        return this;
    }

    public NativeAd B(ImageView view) {
        mainImage = view;
        return this;
    }

    public NativeAd n(ImageView view) {
        icon = view;
        return this;
    }

    public NativeAd n(TextView view) {
        title = view;
        return this;
    }

    public NativeAd B(TextView view) {
        text = view;
        return this;
    }

    // The layout the ad sits in; the placeholder draws nothing into it.
    public NativeAd B(RelativeLayout layout) {
        return this;
    }

    public NativeAd B(RatingBar view) {
        rating = view;
        return this;
    }

    // Impression and click tracking: there is no server to report them to.
    public void p() {
    }

    public void Z(View view) {
    }

    public void B() {
        listener = null;
        callToAction = null;
        mainImage = null;
        icon = null;
        title = null;
        text = null;
        rating = null;
    }
}
