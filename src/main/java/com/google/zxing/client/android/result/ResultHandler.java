/*
 * Base class for result handlers. A subclass supplies the buttons, the title and the press
 * actions, and calls the final helpers here to build intents for search, maps, phone, SMS, e-mail,
 * contacts, sharing and the clipboard. Every intent goes through launchIntent, which marks it to
 * clear on task reset and logs, instead of throwing, when no app handles it. The custom product
 * search setting is read once in the constructor, so a later change to it needs a new handler.
 */
package com.google.zxing.client.android.result;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.android.Contents;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

import java.util.Locale;

/**
 * The actions on one parsed scan result. A subclass names its buttons and what each press does;
 * this base holds the result and the intents the presses start. Method names are the ones the
 * handlers in com.galtevik.scanner.function.result call.
 */
public abstract class ResultHandler {

  private static final String TAG = ResultHandler.class.getSimpleName();

  private final Activity activity;
  private final ParsedResult result;
  private final String customProductSearch;

  protected ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    this(activity, result);
  }

  protected ResultHandler(Activity activity, ParsedResult result) {
    this.activity = activity;
    this.result = result;
    String search = PreferenceManager.getDefaultSharedPreferences(activity)
        .getString("preferences_custom_product_search", null);
    // A blank or whitespace-only setting counts as unset; a set value is stored trimmed, so " a "
    // becomes "a".
    this.customProductSearch = search == null || search.trim().isEmpty() ? null : search.trim();
  }

  /** The parsed result. */
  public final ParsedResult getResult() {
    return result;
  }

  public final ParsedResultType getType() {
    return result.getType();
  }

  /** The activity the actions start from. */
  public final Activity getActivity() {
    return activity;
  }

  /** The number of buttons. */
  public abstract int getButtonCount();

  /** The label of button {@code index}. */
  public abstract int getButtonText(int index);

  /** Runs the action of button {@code index}. */
  public abstract void handleButtonPress(int index);

  /** The title of this kind of result. */
  public abstract int getDisplayTitle();

  /** The text shown for the result. */
  public CharSequence getDisplayContents() {
    // Carriage returns are removed so CRLF line ends show as single line breaks: "a\r\nb" becomes
    // "a\nb".
    return result.getDisplayResult().replace("\r", "");
  }

  /** Whether the contents should be kept from being shown or stored. */
  public boolean areContentsSecure() {
    // HistoryManager does not store a result when this returns true.
    return false;
  }

  /** The button pressed on its own when the result comes in, or null for none. */
  public Integer getDefaultButtonID() {
    return null;
  }

  /** Whether the result offers the product and text searches below. */
  public boolean offersSearches() {
    return false;
  }

  /** Whether a custom product search URL is set in the settings. */
  public final boolean hasCustomProductSearch() {
    return customProductSearch != null;
  }

  /** Search hooks for the result's text; the product and text handlers override them. */
  public void bookSearch() {
  }

  public void imageSearch() {
  }

  public void shoppingSearch() {
  }

  /** Shopping search for {@code text}. */
  public final void openShoppingSearch(String text) {
    // Uri.encode escapes the query, so "a b" becomes "a%20b" in the URL.
    openURL("https://www.google.com/search?tbm=shop&q=" + Uri.encode(text));
  }

  /** Book search for {@code text}. */
  public final void openBookSearch(String text) {
    openURL("https://www.google.com/search?tbm=bks&q=" + Uri.encode(text));
  }

  /** Image search for {@code text}. */
  public final void openImageSearch(String text) {
    openURL("https://www.google.com/search?tbm=isch&q=" + Uri.encode(text));
  }

  /** The web search URL for {@code text}. */
  public final String getWebSearchURL(String text) {
    return "https://www.google.com/search?q=" + Uri.encode(text);
  }

  /** The custom product search URL of the settings with {@code text} for its %s. */
  public final String fillInCustomSearchURL(String text) {
    // Every "%s" in the setting is replaced by the encoded text; a setting without "%s" comes back
    // unchanged.
    return customProductSearch.replace("%s", Uri.encode(text));
  }

  /** Asks the device's search for {@code query}. */
  public final void webSearch(String query) {
    Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
    intent.putExtra(SearchManager.QUERY, query);
    // Hands the query to whatever app handles web search, not to a fixed URL.
    launchIntent(intent);
  }

  /** Opens {@code url}. */
  public final void openURL(String url) {
    launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  /** Copies {@code text} to the clipboard. */
  public final void copyToClipboard(String text) {
    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    // A null text or a missing clipboard service leaves the clipboard as it was.
    if (clipboard != null && text != null) {
      // The clip has no label.
      clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
  }

  /** Shares {@code text} with another app. */
  public final void shareText(String text) {
    // Started directly without a chooser, so the system picks the target app or asks for one.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    launchIntent(intent);
  }

  /** A phone number formatted for the device's country. */
  public final String formatPhone(String number) {
    String formatted = PhoneNumberUtils.formatNumber(number, Locale.getDefault().getCountry());
    // formatNumber returns null when it cannot format the number for that country; the number then
    // comes back as given.
    return formatted == null ? number : formatted;
  }

  /** Opens the dialer on a tel: URI. */
  public final void dialPhoneFromUri(String telUri) {
    launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse(telUri)));
  }

  /** Shows a geo: URI on a map. */
  public final void openMap(String geoUri) {
    launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
  }

  /** Directions to a place. */
  public final void getDirections(double latitude, double longitude) {
    // The doubles are joined with a comma, so 1.5 and -2.0 give daddr=1.5,-2.0.
    openURL("https://maps.google.com/maps?f=d&daddr=" + latitude + ',' + longitude);
  }

  /** Writes an SMS to {@code number}. */
  public final void sendSMS(String number, String body) {
    // The number goes into the smsto: URI as given, without encoding.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
    putIfSet(intent, "sms_body", body);
    launchIntent(intent);
  }

  /** Writes an e-mail. */
  public final void sendEmail(String[] tos, String[] ccs, String[] bccs, String subject, String body) {
    // mailto: with no address limits the target to e-mail apps; the recipients travel as extras.
    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
    // A null or empty recipient array adds no extra, so the app opens with that field blank.
    if (tos != null && tos.length != 0) {
      intent.putExtra(Intent.EXTRA_EMAIL, tos);
    }
    if (ccs != null && ccs.length != 0) {
      intent.putExtra(Intent.EXTRA_CC, ccs);
    }
    if (bccs != null && bccs.length != 0) {
      intent.putExtra(Intent.EXTRA_BCC, bccs);
    }
    putIfSet(intent, Intent.EXTRA_SUBJECT, subject);
    putIfSet(intent, Intent.EXTRA_TEXT, body);
    launchIntent(intent);
  }

  /** Opens the contacts app on a new contact with these fields (up to three phones and e-mails). */
  public final void addContact(String[] names, String[] nicknames, String pronunciation, String[] phoneNumbers,
                              String[] phoneTypes, String[] emails, String[] emailTypes, String note,
                              String instantMessenger, String address, String addressType, String org,
                              String title, String[] urls, String birthday, String[] geo) {
    // Only the first name is passed; any other names are dropped.
    Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
    putIfSet(intent, ContactsContract.Intents.Insert.NAME, names == null || names.length == 0 ? null : names[0]);
    putIfSet(intent, ContactsContract.Intents.Insert.PHONETIC_NAME, pronunciation);
    // The loop stops at the shorter of the numbers and the three keys, so five numbers fill three
    // slots.
    for (int i = 0; phoneNumbers != null && i < Math.min(phoneNumbers.length, Contents.PHONE_KEYS.length); i++) {
      putIfSet(intent, Contents.PHONE_KEYS[i], phoneNumbers[i]);
    }
    for (int i = 0; emails != null && i < Math.min(emails.length, Contents.EMAIL_KEYS.length); i++) {
      putIfSet(intent, Contents.EMAIL_KEYS[i], emails[i]);
    }
    // Note, URLs and geo are gathered into one notes field; when all are empty the string stays
    // empty and putIfSet leaves it out.
    StringBuilder notes = new StringBuilder();
    ParsedResult.maybeAppend(note, notes);
    ParsedResult.maybeAppend(urls, notes);
    ParsedResult.maybeAppend(geo, notes);
    putIfSet(intent, ContactsContract.Intents.Insert.NOTES, notes.toString());
    putIfSet(intent, ContactsContract.Intents.Insert.IM_HANDLE, instantMessenger);
    putIfSet(intent, ContactsContract.Intents.Insert.POSTAL, address);
    putIfSet(intent, ContactsContract.Intents.Insert.COMPANY, org);
    putIfSet(intent, ContactsContract.Intents.Insert.JOB_TITLE, title);
    launchIntent(intent);
  }

  /**
   * Null and empty values add no extra, so the target app sees only fields that carry text.
   */
  private static void putIfSet(Intent intent, String key, String value) {
    if (value != null && !value.isEmpty()) {
      intent.putExtra(key, value);
    }
  }

  private void launchIntent(Intent intent) {
    // The started activity is cleared from the task when the task is next reset from the launcher.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
    try {
      activity.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      Log.w(TAG, "Nothing can handle " + intent);
    }
  }
}
