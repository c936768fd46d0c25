/*
 * Gives send, copy and share buttons for a scanned SMS. Every button action uses only the first
 * number, while getDisplayContents formats and shows all numbers, then the subject and the body.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;
import android.text.TextUtils;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.galtevik.scanner.R;

public final class SmsResultHandler extends ResultHandler {

    private static final int[] actionLabels = {
            R.string.button_send_messages,
            R.string.button_copy_number,
            R.string.button_share,
    };

    public SmsResultHandler(Activity activity, ParsedResult result) {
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
        SMSParsedResult smsResult = (SMSParsedResult) getResult();

        // Element 0 is read with no length check, so the parsed result must hold at least one
        // number.
        String[] numbers = smsResult.getNumbers();
        String number = numbers[0];
        // The local named via holds the message body.
        String via = smsResult.getBody();
        switch (index) {
            case 0:
                sendSMS(number, via);
                break;
            case 1:
                copyToClipboard(number);
                break;
            case 2:
                // Shares the body, or the number when the body is null or empty.
                shareText(TextUtils.isEmpty(via) ? number : via);
                break;
        }
    }

    @Override
    public CharSequence getDisplayContents() {
        SMSParsedResult smsResult = (SMSParsedResult) getResult();

        String[] numbers = smsResult.getNumbers();
        // A new array of the same length, so the raw numbers from the result stay unchanged.
        String[] formattedNumbers = new String[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            // Each number is passed through formatPhone on its own before display.
            formattedNumbers[i] = formatPhone(numbers[i]);
        }

        StringBuilder result = new StringBuilder(50);
        // Display order is numbers, then subject, then body, each added through ParsedResult.maybeAppend.
        ParsedResult.maybeAppend(formattedNumbers, result);
        ParsedResult.maybeAppend(smsResult.getSubject(), result);
        ParsedResult.maybeAppend(smsResult.getBody(), result);
        return result.toString();
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_sms;
    }

}
