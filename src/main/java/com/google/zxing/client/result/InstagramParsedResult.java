package com.google.zxing.client.result;

/**
 * The app's Instagram result: a user name and the app link for it.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class InstagramParsedResult extends LinkResult {

  private InstagramParsedResult(String username) {
    super(ParsedResultType.INSTAGRAM, username, "instagram://user?username=" + username);
  }

  public static InstagramParsedResult create(String username) {
    return new InstagramParsedResult(username);
  }

  /** The Instagram user name. */
  public String getUsername() {
    // Reads LinkResult's package-private value, the same string that getDisplayResult returns.
    return value;
  }
}
