package com.google.zxing.client.result;

/**
 * The app's WhatsApp result: a phone number and the app link that chats with it.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class WhatsAppParsedResult extends LinkResult {

  private WhatsAppParsedResult(String phoneNumber) {
    super(ParsedResultType.WHATSAPP, phoneNumber, "whatsapp://send?phone=" + phoneNumber);
  }

  public static WhatsAppParsedResult create(String phoneNumber) {
    return new WhatsAppParsedResult(phoneNumber);
  }

  /** The WhatsApp phone number. */
  public String getPhoneNumber() {
    // Read from LinkResult's package-private value, the same string as getDisplayResult.
    return value;
  }
}
