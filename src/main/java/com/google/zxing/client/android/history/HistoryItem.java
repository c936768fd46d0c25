/*
 * Holds one history row, read-only, built by HistoryManager.buildHistoryItems; its constructor is
 * package-private.
 */
package com.google.zxing.client.android.history;

import com.google.zxing.Result;

/**
 * One stored code: its row id, the code as a zxing Result (with the time it was kept) and the
 * text shown for it.
 */
public final class HistoryItem {

  private final long id;
  private final Result result;
  private final String display;

  HistoryItem(long id, Result result, String display) {
    this.id = id;
    this.result = result;
    this.display = display;
  }

  /** The row id, for deleting this item. */
  public long getId() {
    return id;
  }

  public Result getResult() {
    return result;
  }

  /**
   * The stored display text, as the result handler showed it when the code was kept.
   */
  public String getDisplayAndDetails() {
    return display;
  }

}
