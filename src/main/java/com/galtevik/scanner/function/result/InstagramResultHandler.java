/*
 * Gives open, copy and share buttons for a scanned Instagram link. The first button is the
 * default. When the Instagram package is not installed and a username is present, the open action
 * swaps the scanned link for a web profile address built from the username. Copy and share always
 * use the scanned link as it is.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.android.absbase.AppContext;
import com.android.absbase.utils.PackageUtils;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.InstagramParsedResult;
import com.galtevik.scanner.R;

public final class InstagramResultHandler extends ResultHandler {

    private static final int[] actionLabels = {
            R.string.button_search_from_instagram,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public InstagramResultHandler(Activity activity, ParsedResult result) {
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
        InstagramParsedResult instagramResult = (InstagramParsedResult) getResult();
        // Every case starts from this link. Only case 0 may replace it.
        String url = instagramResult.getLink();
        switch (index) {
            case 0:
                String username = instagramResult.getUsername();
                // With the app missing, the username is put into a web profile address, so that
                // the open action reaches a web page. When the username is null, the scanned link
                // is opened as it is.
                if (username != null && !PackageUtils.isAppInstalled(AppContext.getAppContext(), "com.instagram.android")) {
                    url = String.format("https://instagram.com/%s", username);
                }
                openURL(url);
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
