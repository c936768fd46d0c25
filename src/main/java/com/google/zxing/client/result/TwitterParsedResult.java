package com.google.zxing.client.result;

/**
 * The app's Twitter result: a user name and its link.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class TwitterParsedResult extends LinkResult {

  private TwitterParsedResult(String name) {
    super(ParsedResultType.TWITTER, name, "https://twitter.com/" + name);
  }

  public static TwitterParsedResult create(String name) {
    return new TwitterParsedResult(name);
  }
}
