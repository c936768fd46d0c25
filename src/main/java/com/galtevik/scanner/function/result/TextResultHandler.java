/*
 * Gives copy and web-search buttons for scanned plain text. Every action reads the result's
 * display string, and the shopping, image and book search methods also take it as it stands.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.galtevik.scanner.R;

public final class TextResultHandler extends ResultHandler {

    /**
     * Position 0 copies and position 1 searches, matching the switch cases.
     */
    private static final int[] actionLabels = {
            R.string.button_copy_text,
            R.string.button_search_on_web,
    };

    public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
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
        // Every action works on the display text as it stands, with no formatting applied.
        String text = getResult().getDisplayResult();
        switch (index) {
            case 0:
                copyToClipboard(text);
                break;
            case 1:
                // getWebSearchURL builds a search address from the text, and openURL then opens
                // it.
                openURL(getWebSearchURL(text));
                break;
        }
    }

    /**
     * shoppingSearch, imageSearch and bookSearch each pass the raw text to openShoppingSearch,
     * openImageSearch and openBookSearch respectively.
     */
    @Override
    public void shoppingSearch() {
        openShoppingSearch(getResult().getDisplayResult());
    }

    @Override
    public void imageSearch() {
        openImageSearch(getResult().getDisplayResult());
    }

    @Override
    public void bookSearch() {
        openBookSearch(getResult().getDisplayResult());
    }

    @Override
    public boolean offersSearches() {
        // Returns false, unlike the product handler, which returns true. The three search methods
        // are defined all the same.
        return false;
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_text;
    }

}
