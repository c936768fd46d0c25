package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.galtevik.scanner.R;

public final class ProductResultHandler extends ResultHandler {

    private static final int[] actionLabels = {
            R.string.button_web_search,
            R.string.button_custom_product_search,
    };

    public ProductResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonCount() {
        // The second action is offered only when hasCustomProductSearch() is true. Otherwise the
        // count is 1, so index 1 is never requested.
        return hasCustomProductSearch() ? actionLabels.length : actionLabels.length - 1;
    }

    @Override
    public int getButtonText(int index) {
        return actionLabels[index];
    }

    @Override
    public void handleButtonPress(int index) {
        String contents = extractSearchText(getResult());
        switch (index) {
            case 0:
                webSearch(contents);
                break;
            case 1:
                openURL(fillInCustomSearchURL(contents));
                break;
        }
    }

    /**
     * bookSearch, imageSearch and shoppingSearch each pass the same search text on to
     * openBookSearch, openImageSearch and openShoppingSearch respectively.
     */
    @Override
    public void bookSearch() {
        openBookSearch(extractSearchText(getResult()));
    }

    @Override
    public void imageSearch() {
        openImageSearch(extractSearchText(getResult()));
    }

    @Override
    public void shoppingSearch() {
        openShoppingSearch(extractSearchText(getResult()));
    }

    /**
     * Accepts a ProductParsedResult or an ExpandedProductParsedResult. Any other type throws IllegalArgumentException naming
     * its class.
     */
    private static String extractSearchText(ParsedResult result) {
        if (result instanceof ProductParsedResult) {
            return ((ProductParsedResult) result).getNormalizedProductID();
        } else if (result instanceof ExpandedProductParsedResult) {
            return ((ExpandedProductParsedResult) result).getRawText();
        } else {
            throw new IllegalArgumentException(result.getClass().toString());
        }
    }

    @Override
    public boolean offersSearches() {
        return true;
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_product;
    }

}
