/*
 * The constructor turns empty fields into null. It then joins whatever remains with
 * ParsedResult.maybeAppend into query, the one string that both getLink and getDisplayResult are
 * built from.
 */
package com.google.zxing.client.result;

/**
 * The app's Spotify result: the two fields of the create form (a name and where to find it, either
 * may be empty) and the app link that searches Spotify for them.
 * Built by {@link #create(String, String)} from what the user types; no scanned text is parsed into it.
 */
public final class SpotifyParsedResult extends ParsedResult {

  private final String name;
  private final String locate;
  private final String query;

  private SpotifyParsedResult(String name, String locate) {
    super(ParsedResultType.SPOTIFY);
    // Both empty and null become null, so getName and getLocate never return "".
    this.name = name == null || name.isEmpty() ? null : name;
    this.locate = locate == null || locate.isEmpty() ? null : locate;
    StringBuilder text = new StringBuilder();
    maybeAppend(this.name, text);
    maybeAppend(this.locate, text);
    // maybeAppend separates the parts with a newline, which becomes a space here. Name "Song" and
    // locate "Artist" give "Song Artist". When both fields are empty, query is "" and the link is
    // "spotify:search:".
    this.query = text.toString().replace('\n', ' ');
  }

  public static SpotifyParsedResult create(String name, String locate) {
    return new SpotifyParsedResult(name, locate);
  }

  /** The first field, null when empty. */
  public String getName() {
    return name;
  }

  /** The second field, null when empty. */
  public String getLocate() {
    return locate;
  }

  /** The link that opens it, also the text a code of it holds. */
  public String getLink() {
    // Rebuilt on each call from query, and spaces are left as they are.
    return "spotify:search:" + query;
  }

  @Override
  public String getDisplayResult() {
    return query;
  }
}
