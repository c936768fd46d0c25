/*
 * The id follows the vnd.youtube: scheme with no separator, so "abc123" gives vnd.youtube:abc123.
 * The same id is also the displayed value.
 */
package com.google.zxing.client.result;

/**
 * The app's YouTube result: a video id and the app link that plays it.
 * Built by {@link #create(String)} from what the user types in the create form; no scanned text is
 * parsed into it.
 */
public final class YouTubeParsedResult extends LinkResult {

  private YouTubeParsedResult(String videoId) {
    super(ParsedResultType.YOUTUBE, videoId, "vnd.youtube:" + videoId);
  }

  public static YouTubeParsedResult create(String videoId) {
    return new YouTubeParsedResult(videoId);
  }

  /** The YouTube video id. */
  public String getVideoId() {
    // LinkResult's value, unchanged from create.
    return value;
  }
}
