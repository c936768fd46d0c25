package com.google.zxing.client.result;

/**
 * The app's Viber result: a number and the app link that adds it.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class ViberParsedResult extends LinkResult {

  private ViberParsedResult(String number) {
    super(ParsedResultType.VIBER, number, "viber://add?number=" + number);
  }

  public static ViberParsedResult create(String number) {
    return new ViberParsedResult(number);
  }

  /** The Viber number. */
  public String getNumber() {
    // The same string that getDisplayResult returns.
    return value;
  }
}
