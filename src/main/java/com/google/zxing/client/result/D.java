package com.google.zxing.client.result;

/**
 * The app's Facebook result: a page or user name and its link.
 * Built by {@link #B(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class D extends ParsedResult {

  private final String name;
  private final String url;

  private D(String name) {
    super(ParsedResultType.FACEBOOK);
    this.name = name;
    this.url = "https://www.facebook.com/" + name;
  }

  public static D B(String name) {
    return new D(name);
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
