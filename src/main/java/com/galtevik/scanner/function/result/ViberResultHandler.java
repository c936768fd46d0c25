/*
 * Gives open, copy and share buttons for a scanned Viber link, with open as the default. The open
 * action asks the package manager directly whether Viber is installed and shows the install dialog
 * in place of opening the link when a number is present and the app is not. Copy and share always
 * use the link from getLink().
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PackageUtils;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ViberParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.galtevik.scanner.R;

public final class ViberResultHandler extends ResultHandler {

    /**
     * The order here fixes what each switch case in handleButtonPress means.
     */
    private static final int[] actionLabels = {
            R.string.button_search_from_viber,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public ViberResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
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
    public boolean areContentsSecure() {
        return false;
    }

    @Override
    public Integer getDefaultButtonID() {
        return 0;
    }

    @Override
    public void handleButtonPress(int index) {
        ViberParsedResult viberResult = (ViberParsedResult) getResult();
        // Copy and share pass this link on unchanged.
        String url = viberResult.getLink();
        switch (index) {
            case 0:
                String number = viberResult.getNumber();
                // With a number present and the package missing, only the install dialog is
                // shown and openURL is not called. A null number skips the check, and the url
                // goes to openURL directly.
                if (number != null && !PackageUtils.isAppInstalled(AppContext.getAppContext(), "com.viber.voip")) {
                    // The same package name is checked, and then passed to the dialog for the
                    // store link.
                    AppInstallHelper.showInstallDialog(getActivity(), "Viber", "com.viber.voip");
                } else {
                    openURL(url);
                }
                break;
            case 1:
                copyToClipboard(url);
                break;
            case 2:
                shareText(url);
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_uri;
    }

}
