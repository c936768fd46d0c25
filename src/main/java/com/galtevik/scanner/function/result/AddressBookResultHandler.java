/*
 * Backs the result screen for a scanned contact card with a button list that can shrink to fit the
 * data. The constructor decides once which of four actions apply and counts them. getButtonCount,
 * getButtonText and handleButtonPress all turn a button position into an action index through
 * getActionIndex, so those three calls agree on which action a position means. getDisplayContents
 * builds a multi-line summary, with the name lines in bold and the birthday parsed against several
 * date patterns.
 */
package com.galtevik.scanner.function.result;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.google.zxing.client.android.result.ResultHandler;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.galtevik.scanner.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class AddressBookResultHandler extends ResultHandler {

    /**
     * One flag per entry of actionLabels, in the same order. They are set once in the constructor
     * and never changed afterwards.
     */
    private final boolean[] enabledActions = new boolean[4];
    /**
     * Number of true entries in enabledActions, so it is also the number of buttons shown.
     */
    private int enabledCount = 0;
    /**
     * The index into this array is the action index that handleButtonPress switches on, so the
     * order here must match its cases.
     */
    private static final int[] actionLabels = {
            R.string.button_add_contact2,
            R.string.button_copy_name,
            R.string.button_copy_number,
            R.string.button_share,
    };

    // Maps the position among the enabled actions to the index of the action itself.
    private int getActionIndex(int index) {
        // Worked case: with no name, the flags are {true, false, true, true} and the count is 3.
        // For index 1, i=0 raises enabledIdx to 0, i=1 leaves it at 0, and i=2 raises it to 1 and
        // returns 2, the copy-number action.
        if (index < enabledCount) {
            int enabledIdx = -1;
            for (int i = 0; i < 4; i++) {
                if (enabledActions[i]) enabledIdx++;
                if (enabledIdx == index) {
                    return i;
                }
            }
        }

        // Reached for a negative index or one at or beyond enabledCount.
        return -1;
    }

    /**
     * parseDate tries these patterns in this order and keeps the first that parses. Both date-only
     * and date-time forms are listed, with and without separators.
     */
    private static final DateFormat[] dateFormats = {
            new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH),
            new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.ENGLISH),
            new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH),
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH),
    };

    static {
        for (DateFormat format : dateFormats) {
            // Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
            // into the next year.
            format.setLenient(false);
        }
    }

    public AddressBookResultHandler(Activity activity, ParsedResult result) {
        super(activity, result);

        AddressBookParsedResult addressResult = (AddressBookParsedResult) result;
        String[] addresses = addressResult.getNames();
        String[] phoneNumbers = addressResult.getPhoneNumbers();

        enabledActions[0] = true;
        // The copy-name action needs a non-empty first entry from getNames(). The local is named
        // addresses, but it holds names.
        enabledActions[1] = addresses != null && addresses.length > 0 && addresses[0] != null && !addresses[0].isEmpty();
        // Copy-number is enabled for any non-null, non-empty array. handleButtonPress relies on
        // this to read element 0 safely.
        enabledActions[2] = phoneNumbers != null && phoneNumbers.length > 0;
        enabledActions[3] = true;

        // Counted after all flags are set, so enabledCount matches the flags.
        for (int i = 0; i < 4; i++) {
            if (enabledActions[i]) enabledCount++;
        }
    }

    @Override
    public int getButtonCount() {
        return enabledCount;
    }

    @Override
    public int getButtonText(int index) {
        return actionLabels[getActionIndex(index)];
    }

    @Override
    public void handleButtonPress(int index) {
        AddressBookParsedResult addressResult = (AddressBookParsedResult) getResult();
        String[] addresses = addressResult.getAddresses();
        // Only the first address and the first address type are passed on. Each is null when its
        // array is missing or empty.
        String address = ((addresses == null || addresses.length < 1) ? null : addresses[0]);
        String[] addressTypes = addressResult.getAddressTypes();
        String addressType = ((addressTypes == null || addressTypes.length < 1) ? null : addressTypes[0]);
        // The switch takes the action index, not the button position, so hidden actions shift the
        // positions but keep the meaning of each case.
        switch (getActionIndex(index)) {
            case 0:
                addContact(addressResult.getNames(),
                        addressResult.getNicknames(),
                        addressResult.getPronunciation(),
                        addressResult.getPhoneNumbers(), addressResult.getPhoneTypes(),
                        addressResult.getEmails(),
                        addressResult.getEmailTypes(),
                        addressResult.getNote(),
                        addressResult.getInstantMessenger(),
                        address,
                        addressType,
                        addressResult.getOrg(),
                        addressResult.getTitle(),
                        addressResult.getURLs(),
                        addressResult.getBirthday(),
                        addressResult.getGeo());
                break;
            case 1:
                // maybeAppend puts all names into one string, which is then copied as a single
                // clipboard entry.
                StringBuilder names = new StringBuilder(100);
                ParsedResult.maybeAppend(addressResult.getNames(), names);
                copyToClipboard(names.toString());
                break;
            case 2:
                // Assumes that there's at least 1 phone number available; this action is not available otherwise
                copyToClipboard(addressResult.getPhoneNumbers()[0]);
                break;
            case 3:
                shareText(addressResult.getDisplayResult());
                break;
        }
    }

    /**
     * Returns epoch milliseconds from the first pattern that parses, or -1 when every pattern
     * throws ParseException.
     */
    private static long parseDate(String s) {
        for (DateFormat format : dateFormats) {
            try {
                return format.parse(s).getTime();
            } catch (ParseException pe) {
                // continue
            }
        }
        return -1L;
    }

    @Override
    public CharSequence getDisplayContents() {
        AddressBookParsedResult addressResult = (AddressBookParsedResult) getResult();
        StringBuilder result = new StringBuilder(100);
        ParsedResult.maybeAppend(addressResult.getNames(), result);
        // Marks where the names end, before anything else is appended. The bold span below covers
        // 0 to this offset.
        int nameEnd = result.length();
        String title = addressResult.getPronunciation();
        // Pronunciation is shown in parentheses on its own line, right after the names.
        if (title != null && !title.isEmpty()) {
            result.append("\n(").append(title).append(')');
        }
        ParsedResult.maybeAppend(addressResult.getTitle(), result);
        ParsedResult.maybeAppend(addressResult.getOrg(), result);
        ParsedResult.maybeAppend(addressResult.getAddresses(), result);

        String[] phoneNumbers = addressResult.getPhoneNumbers();
        if (phoneNumbers != null) {
            for (String number : phoneNumbers) {
                if (number != null) {
                    // Each non-null number is formatted and appended on its own, so null entries
                    // in the array are skipped.
                    ParsedResult.maybeAppend(formatPhone(number), result);
                }
            }
        }

        ParsedResult.maybeAppend(addressResult.getEmails(), result);
        ParsedResult.maybeAppend(addressResult.getURLs(), result);

        String birthday = addressResult.getBirthday();
        if (birthday != null && !birthday.isEmpty()) {
            long date = parseDate(birthday);
            // A negative value filters out the -1 that parseDate returns when no pattern matched.
            if (date >= 0L) {
                // Shown as a medium-length date in the device's default locale, whatever pattern
                // the input used.
                ParsedResult.maybeAppend(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date), result);
            }
        }

        ParsedResult.maybeAppend(addressResult.getNote(), result);
        // Bold is applied only when some name text was appended. For example, the names "Ann" give
        // nameEnd 3 and bold over characters 0 to 3. With no names, a plain String comes back.
        if (nameEnd > 0) {
            Spannable styled = new SpannableString(result.toString());
            styled.setSpan(new StyleSpan(Typeface.BOLD), 0, nameEnd, 0);
            return styled;
        } else {
            return result.toString();
        }
    }

    @Override
    public int getDisplayTitle() {
        return R.string.result_address_book;
    }

}
