package com.galtevik.scanner

import com.android.absbase.ui.BaseApplication
import com.n.statistics.Statistics

/**
 * The app's Application (registered in the manifest). BaseApplication initializes AppContext;
 * each part of the app adds its own start line here.
 */
class ScannerApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        Statistics.init(this, "scanner", null)
    }
}
