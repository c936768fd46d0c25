// Plain stand-in for the Amazon Mobile Ads SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.amazon.device.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

// A banner: e() loads, m() destroys.
public class AdLayout extends FrameLayout implements r {
    private final AdSize size;
    private tf listener;

    public AdLayout(Context context, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setListener(tf listener) {
        this.listener = listener;
    }

    public boolean e() {
        AdActivity.post(() -> {
            if (listener == null) return;
            AdError error = GB.missingKey();
            if (error != null) {
                listener.B(this, error);
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            TextView ad = AdActivity.placeholder(getContext());
            ad.setOnClickListener(v -> { if (listener != null) listener.B(this); });
            removeAllViews();
            addView(ad, new LayoutParams(size.width < 0 ? LayoutParams.MATCH_PARENT : (int) (size.width * density), (int) (size.height * density)));
            listener.B(this, new AdProperties());
        });
        return true;
    }

    public void m() {
        removeAllViews();
        listener = null;
    }
}
