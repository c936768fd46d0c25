package com.galtevik.scanner.compat.preference

import android.preference.PreferenceFragment

/**
 * The app's settings pages: a platform PreferenceFragment (preferences stored in the default
 * shared preferences) that a page can drop its kept values from.
 */
@Suppress("DEPRECATION")
abstract class BasePreferenceFragment : PreferenceFragment() {

    /** Drops what the page keeps while its view lives. */
    open fun clearCache() {}
}
