/*
 * Gives a scanned link three actions, opening it in a browser, copying it and sharing it, each
 * acting on the parsed URI.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.galtevik.scanner.R;

public final class URIResultHandler extends ResultHandler {

    /**
     * Positions 0, 1 and 2 here match the cases in handleButtonPress, so the two must change
     * together.
     */
    private static final int[] actionLabels = {
            R.string.button_open_browser,
            R.string.button_copy_link,
            R.string.button_share,
    };

    public URIResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);
    }

    @Override
    public int getButtonCount() {
        return actionLabels.length;
    }

    @Override
    public int getButtonText(int index) {
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException here, while
        // handleButtonPress ignores it.
        return actionLabels[index];
    }

    @Override
    public void handleButtonPress(int index) {
        // The cast holds because makeResultHandler builds this handler only for URI results.
        String uri = ((URIParsedResult) getResult()).getURI();
        switch (index) {
            case 0:
                openURL(uri);
                break;
            case 1:
                copyToClipboard(uri);
                break;
            case 2:
                shareText(uri);
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_uri;
    }

}
