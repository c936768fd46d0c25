package com.google.zxing.client.result;

/**
 * The app's Instagram result: a user name and the app link for it.
 * Built by {@link #B(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class cH extends LinkResult {

  private cH(String username) {
    super(ParsedResultType.INSTAGRAM, username, "instagram://user?username=" + username);
  }

  public static cH B(String username) {
    return new cH(username);
  }

  /** The Instagram user name. */
  public String B() {
    return value;
  }
}
