// Shared piece of the ad SDK stand-ins in stubs/ (the ad services can't be had here; no SDK has
// this class): the full-screen placeholder ad that each network's own screen class extends.
package com.adstub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;

// The full-screen ad: shows the placeholder; a click on it and closing the screen reach the ad.
// Each network's screen class opens itself with its own Show and gives its own placeholder.
public abstract class AdScreen extends Activity {
    public interface Show { void shown(); void clicked(); void closed(); }

    private static final Map<Class<?>, Show> pending = new HashMap<>();
    private static final Map<Class<?>, AdScreen> current = new HashMap<>();
    private Show show;

    public static void open(Context context, Class<? extends AdScreen> screen, Show show) {
        pending.put(screen, show);
        Intent intent = new Intent(context, screen);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // Finishes the last opened screen of that class if it shows this ad.
    public static void close(Class<? extends AdScreen> screen, Show show) {
        AdScreen open = current.get(screen);
        if (open != null && open.show == show) open.finish();
    }

    public static TextView placeholder(Context context, String text, int textColor, int background) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setBackgroundColor(background);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // This network's placeholder.
    protected abstract TextView placeholder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = pending.remove(getClass());
        current.put(getClass(), this);
        TextView ad = placeholder();
        ad.setOnClickListener(v -> { if (show != null) show.clicked(); });
        setContentView(ad);
        if (show != null) show.shown();
    }

    @Override
    public void finish() {
        super.finish();
        if (current.get(getClass()) == this) current.remove(getClass());
        Show closing = show;
        show = null;
        if (closing != null) closing.closed();
    }
}
