/*
 * Gives three buttons for a scanned email address: compose, copy and share. Each button position
 * maps straight to an index in actionLabels, and handleButtonPress acts on the
 * EmailAddressParsedResult held by the base class.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;
import android.text.TextUtils;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.galtevik.scanner.R;

public final class EmailResultHandler extends ResultHandler {

    /**
     * The button position is the index into this array and also the switch case in
     * handleButtonPress, so the two must stay in the same order.
     */
    private static final int[] actionLabels = {
            R.string.button_send_email,
            R.string.button_copy_email,
            R.string.button_share,
    };

    public EmailResultHandler(Activity activity, ParsedResult result) {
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
        EmailAddressParsedResult emailResult = (EmailAddressParsedResult) getResult();
        // An index outside 0 to 2 matches no case, so nothing happens.
        switch (index) {
            case 0:
                // Every recipient list, the subject and the body go to sendEmail unchanged.
                sendEmail(emailResult.getTos(), emailResult.getCCs(), emailResult.getBCCs(), emailResult.getSubject(), emailResult.getBody());
                break;
            case 1:
                // Copy uses only the first entry of getTos().
                copyToClipboard(emailResult.getTos()[0]);
                break;
            case 2:
                CharSequence displayContents = emailResult.getBody();
                // Falls back to getDisplayContents() when getBody() is null or empty. toString is
                // needed because getDisplayContents() returns a CharSequence.
                shareText((TextUtils.isEmpty(displayContents) ? getDisplayContents() : displayContents).toString());
                break;
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_email_address;
    }

}
