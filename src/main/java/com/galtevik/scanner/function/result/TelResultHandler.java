/*
 * Gives dial, copy and share buttons for a scanned phone number. Display text is taken from the
 * result's display string, with carriage returns removed and the rest formatted as a phone number.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.galtevik.scanner.R;

public final class TelResultHandler extends ResultHandler {

    /**
     * The order matches the switch cases: dial, copy, share.
     */
    private static final int[] actionLabels = {
            R.string.button_dial_number,
            R.string.button_copy_number,
            R.string.button_share,
    };

    public TelResultHandler(Activity activity, ParsedResult result) {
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
        TelParsedResult telResult = (TelParsedResult) getResult();

        switch (index) {
            case 0:
                // Dialing uses the full tel URI, and then the current activity is finished.
                dialPhoneFromUri(telResult.getTelURI());
                getActivity().finish();
                break;
            case 1:
                // Copies the bare number, not the URI.
                copyToClipboard(telResult.getNumber());
                break;
            case 2:
                shareText(telResult.getDisplayResult());
                break;
        }
    }

    @Override
    public CharSequence getDisplayContents() {
        // Only carriage returns are removed before formatting. For example, "555\r\n" becomes
        // "555\n".
        return formatPhone(getResult().getDisplayResult().replace("\r", ""));
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_tel;
    }

}
