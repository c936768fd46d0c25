/*
 * Exposes a visibility flag, an enabled flag and a label resolved with a Context.
 */
package com.galtevik.scanner.ui;

import android.content.Context;

public interface ScanStateProvider {
    boolean isVisible();

    boolean isEnabled();

    String getLabel(Context context);
}
