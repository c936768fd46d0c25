/*
 * Gives four buttons for a scanned Wi-Fi network: connect, copy name, copy password and share.
 * Connecting fetches the WifiManager, posts a toast on the UI thread and runs a WifiConfigManager
 * task on the thread pool with the parsed result. When the held activity is a CaptureActivity, its
 * preview is then restarted at once. getDisplayContents formats the SSID, encryption, password and
 * hidden flag into four lines.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.android.wifi.WifiConfigManager;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.galtevik.scanner.R;

public final class WifiResultHandler extends ResultHandler {

    /**
     * Tag used for this class's log messages.
     */
    private static final String tag = "XR";

    private static final int[] actionLabels = {
            R.string.button_connect_wifi,
            R.string.button_copy_network_name,
            R.string.button_copy_password,
            R.string.button_share,
    };

    /**
     * Kept so that the CaptureActivity check in handleButtonPress can use the activity passed to
     * the constructor.
     */
    private final Activity activity;

    public WifiResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
        this.activity = activity;
    }

    @Override
    public int getButtonCount() {
        return actionLabels.length;
    }

    @Override
    public int getButtonText(int index) {
        return actionLabels[index];
    }

    @Override
    public void handleButtonPress(int index) {
        WifiParsedResult wifiResult = (WifiParsedResult) getResult();
        switch (index) {
            case 0:
                // The service is taken from the application context, not from the activity.
                WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().
                        getSystemService(Context.WIFI_SERVICE);
                // Without a WifiManager, the method logs a warning and returns, so no toast is
                // shown and no task starts.
                if (wifiManager == null) {
                    Log.w(tag, "No WifiManager available from device");
                    return;
                }
                final Activity activity = getActivity();
                // The toast is posted to the UI thread, so this works whichever thread calls
                // handleButtonPress.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity.getApplicationContext(), R.string.wifi_changing_network, Toast.LENGTH_SHORT).show();
                    }
                });
                // The configuration runs as an AsyncTask on the shared thread pool, so it runs off
                // the calling thread and need not wait behind other serial AsyncTasks.
                new WifiConfigManager(wifiManager).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wifiResult);
                // A delay of 0 restarts the scanning preview straight away, while the Wi-Fi task
                // may still be running.
                if (this.activity instanceof CaptureActivity) {
                    ((CaptureActivity) this.activity).restartPreviewAfterDelay(0L);
                }
                break;
            case 1:
                copyToClipboard(wifiResult.getSsid());
                break;
            case 2:
                copyToClipboard(wifiResult.getPassword());
                break;
            case 3:
                shareText(wifiResult.getDisplayResult());
                break;
        }
    }

    @Override
    public CharSequence getDisplayContents() {
        WifiParsedResult wifiResult = (WifiParsedResult) getResult();
        // The hidden flag is shown as the fixed English words "Yes" or "No".
        String isHidden = wifiResult.isHidden() ? "Yes" : "No";
        // Produces four lines: SSID, encryption, password, then "Yes" or "No" from isHidden().
        // Every line after the first starts with a space.
        return String.format("%s\n %s\n %s\n %s", wifiResult.getSsid(), wifiResult.getNetworkEncryption(), wifiResult.getPassword(), isHidden);
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_wifi;
    }

}
