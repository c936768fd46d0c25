/*
 * Each subclass passes a type, the shown value and the link to the package-private constructor.
 * revertRawData in RawData.kt writes getLink as the code's text for every LinkResult.
 */
package com.google.zxing.client.result;

/**
 * What the app's one-field social results share: the value typed in the create form, shown as
 * the result, and the link a code of it holds.
 */
public abstract class LinkResult extends ParsedResult {

  /**
   * Package-private so that subclass getters such as getUsername and getNumber can return it
   * directly.
   */
  final String value;
  private final String url;

  LinkResult(ParsedResultType type, String value, String url) {
    super(type);
    this.value = value;
    this.url = url;
  }

  /** The link that opens it, also the text a code of it holds. */
  public String getLink() {
    return url;
  }

  @Override
  public String getDisplayResult() {
    return value;
  }
}
