package com.google.zxing.client.result;

/**
 * The app's Viber result: a number and the app link that adds it.
 * Built by {@link #B(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class Ac extends ParsedResult {

  private final String number;
  private final String url;

  private Ac(String number) {
    super(ParsedResultType.VIBER);
    this.number = number;
    this.url = "viber://add?number=" + number;
  }

  public static Ac B(String number) {
    return new Ac(number);
  }

  /** The Viber number. */
  public String B() {
    return number;
  }

  /** The link that opens it, also the text a code of it holds. */
  public String g_() {
    return url;
  }

  @Override
  public String getDisplayResult() {
    return number;
  }
}
