package com.google.zxing.client.result;

/**
 * The app's Twitter result: a user name and its link.
 * Built by {@link #B(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class eC extends ParsedResult {

  private final String name;
  private final String url;

  private eC(String name) {
    super(ParsedResultType.TWITTER);
    this.name = name;
    this.url = "https://twitter.com/" + name;
  }

  public static eC B(String name) {
    return new eC(name);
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
