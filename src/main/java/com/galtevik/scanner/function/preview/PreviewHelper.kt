package com.galtevik.scanner.function.preview

/**
 * Sets up the scan-result preview when the main screen opens. The preview's styles
 * (ResultStyles) load here once they are in the build.
 */
object PreviewHelper {

    fun init() {
    }
}
