// Plain stand-in for the Smaato SDK (an ad service that can't be had here), so the app's code runs. Names as the app calls them.
package com.smaato.soma;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.smaato.soma.interstitial.InterstitialActivity;
import java.util.ArrayList;
import java.util.List;

// A banner: Q() loads, n() destroys.
public class BaseView extends FrameLayout implements Z {
    private final AdSettings adSettings = new AdSettings();
    private final List<e> listeners = new ArrayList<>();
    private a_2 stateListener;

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void B(e listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void setBannerStateListener(a_2 listener) {
        stateListener = listener;
    }

    // The placeholder never changes and uses no location.
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /**
     * Sends no request to Smaato, unlike the real banner; a successful response shows a fixed
     * placeholder sized by the set dimension.
     */
    public void Q() {
        InterstitialActivity.post(() -> {
            zj response = zj.forAdspace(adSettings.getAdspaceId(), AdType.IMAGE);
            if (response.V() == ErrorCode.NO_ERROR) {
                TextView ad = InterstitialActivity.placeholder(getContext());
                ad.setOnClickListener(v -> { if (stateListener != null) stateListener.B(this); });
                removeAllViews();
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSettings.dimension.height * getResources().getDisplayMetrics().density)));
            }
            for (e listener : new ArrayList<>(listeners)) listener.B(this, response);
        });
    }

    public void n() {
        removeAllViews();
        listeners.clear();
        stateListener = null;
    }
}
