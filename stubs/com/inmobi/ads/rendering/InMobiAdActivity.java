// Plain stand-in for the InMobi SDK (an ad service that can't be had here), so the app's code runs.
package com.inmobi.ads.rendering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

// The full-screen ad: shows the placeholder; a click on it and closing the screen reach the ad.
public class InMobiAdActivity extends Activity {
    public interface Show { void shown(); void clicked(); void closed(); }

    private static Show pending;
    private Show show;

    public static void open(Context context, Show show) {
        pending = show;
        Intent intent = new Intent(context, InMobiAdActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("InMobi Ad");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF8E44AD);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = pending;
        pending = null;
        TextView ad = placeholder(this);
        ad.setOnClickListener(v -> { if (show != null) show.clicked(); });
        setContentView(ad);
        if (show != null) show.shown();
    }

    @Override
    public void finish() {
        super.finish();
        Show closing = show;
        show = null;
        if (closing != null) closing.closed();
    }
}
