package com.android.absbase.utils

// Names the tree also calls these classes by.
typealias SharedPrefs = Prefs
typealias ResourceUtils = DimenUtils
