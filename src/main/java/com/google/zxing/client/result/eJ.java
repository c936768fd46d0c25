package com.google.zxing.client.result;

/**
 * The app's YouTube result: a video id and the app link that plays it.
 * Built by {@link #n(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class eJ extends ParsedResult {

  private final String videoId;
  private final String url;

  private eJ(String videoId) {
    super(ParsedResultType.YOUTUBE);
    this.videoId = videoId;
    this.url = "vnd.youtube:" + videoId;
  }

  public static eJ n(String videoId) {
    return new eJ(videoId);
  }

  /** The YouTube video id. */
  public String B() {
    return videoId;
  }

  /** The link that opens it, also the text a code of it holds. */
  public String g_() {
    return url;
  }

  @Override
  public String getDisplayResult() {
    return videoId;
  }
}
