/*
 * Gives two buttons for a scanned location: show it on a map, or get directions to it. Both read
 * the GeoParsedResult held by the base class, and the button position doubles as the index into
 * actionLabels.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.galtevik.scanner.R;

public final class GeoResultHandler extends ResultHandler {

    /**
     * Index 0 is the map and index 1 is directions, matching the cases in handleButtonPress.
     */
    private static final int[] actionLabels = {
            R.string.button_show_map,
            R.string.button_get_directions,
    };

    public GeoResultHandler(Activity activity, ParsedResult result) {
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
    public void handleButtonPress(int index) {
        // Case 0 passes the geo URI. Case 1 passes latitude and longitude together, in that order.
        GeoParsedResult geoResult = (GeoParsedResult) getResult();
        // Any other index matches no case and does nothing.
        switch (index) {
            case 0:
                openMap(geoResult.getGeoURI());
                break;
            case 1:
                getDirections(geoResult.getLatitude(), geoResult.getLongitude());
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_geo;
    }

}
