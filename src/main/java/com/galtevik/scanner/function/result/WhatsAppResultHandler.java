package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WhatsAppParsedResult;
import com.galtevik.scanner.R;

/**
 * Gives open, copy and share buttons for a scanned WhatsApp link, with open as the default. The
 * open action uses AppInstallHelper both to check the package and to prompt for install. Copy and
 * share always use the link from getLink().
 */
public final class WhatsAppResultHandler extends ResultHandler {

    /**
     * The order matches the switch cases: open, copy, share.
     */
    private static final int[] actionLabels = {
            R.string.button_search_from_whatsapp,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public WhatsAppResultHandler(Activity activity, ParsedResult result) {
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
        WhatsAppParsedResult whatsAppResult = (WhatsAppParsedResult) getResult();
        // Copy and share send this link on unchanged.
        String url = whatsAppResult.getLink();
        switch (index) {
            case 0:
                String phoneNumber = whatsAppResult.getPhoneNumber();
                // With a phone number present and the package missing, only the install dialog is
                // shown and openURL is not called. A null number skips the check, and the url goes
                // to openURL directly.
                if (phoneNumber != null && !AppInstallHelper.isAnyAppInstalled("com.whatsapp")) {
                    // The package name given here is the same one checked just above.
                    AppInstallHelper.showInstallDialog(getActivity(), "WhatsApp", "com.whatsapp");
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
