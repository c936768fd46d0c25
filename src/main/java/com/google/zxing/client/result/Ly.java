package com.google.zxing.client.result;

/**
 * The app's PayPal result: a PayPal.Me name and its link.
 * Built by {@link #B(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class Ly extends ParsedResult {

  private final String name;
  private final String url;

  private Ly(String name) {
    super(ParsedResultType.PAYPAL);
    this.name = name;
    this.url = "https://www.paypal.me/" + name;
  }

  public static Ly B(String name) {
    return new Ly(name);
  }

  /** The link that opens it, also the text a code of it holds. */
  public String g_() {
    return url;
  }

  @Override
  public String getDisplayResult() {
    return name;
  }
}
