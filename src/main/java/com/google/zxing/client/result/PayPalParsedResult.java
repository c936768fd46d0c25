package com.google.zxing.client.result;

/**
 * The app's PayPal result: a PayPal.Me name and its link.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class PayPalParsedResult extends LinkResult {

  private PayPalParsedResult(String name) {
    super(ParsedResultType.PAYPAL, name, "https://www.paypal.me/" + name);
  }

  public static PayPalParsedResult create(String name) {
    return new PayPalParsedResult(name);
  }
}
