package com.android.absbase.utils

// Names the tree also calls these classes by.
typealias SharedPrefs = Prefs
typealias DensityUtils = ScreenUtils
typealias ResUtils = DimenUtils
typealias ResourceUtils = DimenUtils
