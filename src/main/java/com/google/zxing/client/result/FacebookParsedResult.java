/*
 * The private constructor fixes the type FACEBOOK and appends the name exactly as typed, with no
 * encoding, so a name containing a space gives a link containing a space.
 */
package com.google.zxing.client.result;

/**
 * The app's Facebook result: a page or user name and its link.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class FacebookParsedResult extends LinkResult {

  private FacebookParsedResult(String name) {
    super(ParsedResultType.FACEBOOK, name, "https://www.facebook.com/" + name);
  }

  public static FacebookParsedResult create(String name) {
    return new FacebookParsedResult(name);
  }
}
