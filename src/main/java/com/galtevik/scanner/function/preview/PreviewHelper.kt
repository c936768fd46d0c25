/*
 * Loads ResultStyles ahead of use by asking for one style and discarding it.
 */
package com.galtevik.scanner.function.preview

/**
 * Sets up the scan-result preview when the main screen opens: its styles (ResultStyles) load
 * now, so the first result shows without that delay.
 */
object PreviewHelper {

    fun init() {
        ResultStyles.getClipboardStyle()
    }
}
