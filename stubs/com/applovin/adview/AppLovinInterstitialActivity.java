// Plain stand-in for the AppLovin SDK (an ad service that can't be had here), so the app's code runs.
package com.applovin.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

// The full-screen ad: shows the placeholder; a click on it and closing the screen reach the ad.
public class AppLovinInterstitialActivity extends Activity {
    public interface Show { void shown(); void clicked(); void closed(); }

    private static Show pending;
    private static AppLovinInterstitialActivity current;
    private Show show;

    static void open(Context context, Show show) {
        pending = show;
        Intent intent = new Intent(context, AppLovinInterstitialActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void close(Show show) {
        if (current != null && current.show == show) current.finish();
    }

    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("AppLovin Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF6D4C41);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = pending;
        pending = null;
        current = this;
        TextView ad = placeholder(this);
        ad.setOnClickListener(v -> { if (show != null) show.clicked(); });
        setContentView(ad);
        if (show != null) show.shown();
    }

    @Override
    public void finish() {
        super.finish();
        if (current == this) current = null;
        Show closing = show;
        show = null;
        if (closing != null) closing.closed();
    }
}
