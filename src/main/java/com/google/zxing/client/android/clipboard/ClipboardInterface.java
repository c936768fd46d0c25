/*
 * Reads the clipboard with one static lookup; a missing clipboard service also yields null.
 */
package com.google.zxing.client.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** Reads the system clipboard's text for the create form. */
public final class ClipboardInterface {

  private ClipboardInterface() {
  }

  /** The first clip item as text, or null when the clipboard is empty. */
  public static CharSequence getText(Context context) {
    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
    // coerceToText turns a non-text item, such as a URI, into text.
    return clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
  }
}
