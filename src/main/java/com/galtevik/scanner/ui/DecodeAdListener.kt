/*
 * Handles ad callbacks around showing a decoded scan result. onShow counts displayed ads in shared
 * preferences. onClose, onError2 and a failed full-screen show all end in saveCountThenShow. That
 * method adds three to a second counter and then shows the result for the stored scanResult and
 * bitmap. onError either shows the result or returns to scanning, as RomUtils decides.
 */
package com.galtevik.scanner.ui

import android.graphics.Bitmap
import androidx.core.content.edit
import com.Z.core.config.AdListener2
import com.Z.core.config.ResultPresenter
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.SharedPrefsManager as Prefs
import com.galtevik.scanner.utils.RomUtils
import com.galtevik.scanner.ui.ScanResult

class DecodeAdListener (
    private val fragment: CaptureFragment,
    private val scanResult: ScanResult,
    private val bitmap: Bitmap
) : AdListener2 {
    /**
     * A read-then-write increment of the shown count, e.g. 0 becomes 1 on the first show.
     */
    override fun onShow(obj: ConfigHost) {
        val shownCount = Prefs.getPreferences("PrefCommon")
            .getInt("cm_s_cdfsdf_casdf_o_asd", 0)
        Prefs.getPreferences("PrefCommon")
            .edit {
                putInt("cm_s_cdfsdf_casdf_o_asd", shownCount + 1)
            }
    }

    override fun onRequest() {

    }

    /** A closed ad is spent: released, so the next scan requests a new one, then the result shows. */
    override fun onClose(obj: ConfigHost) {
        (obj as? BaseAdLoader)?.destroy2()
        saveCountThenShow()
    }

    /** A filled ad is shown full-screen; one that can't show leaves the result shown at once. */
    override fun onFill(obj: ConfigHost) {
        // If the fragment is detached, nothing is shown, and no result follows from this callback.
        val context = fragment.context ?: return
        // When show returns true, the result waits for onClose.
        if (!ResultPresenter.Presenter().show(context, obj)) saveCountThenShow()
    }

    override fun onClick(obj: ConfigHost) {

    }

    override fun onError2(error: String) {
        saveCountThenShow()
    }

    /**
     * When the ROM check says no, no result is shown and the camera preview restarts at once.
     */
    fun onError(err: String) {
        if (RomUtils.shouldShowResultWithoutAd()) {
            saveCountThenShow()
        } else {
            fragment.restartPreviewAfterDelay(0L)
        }
    }

    /**
     * Adds 3 on every call, whether or not an ad was seen, e.g. 0, then 3, then 6, before the
     * result is shown.
     */
    private fun saveCountThenShow() {
        val adShowCount = Prefs.getPreferences("PrefCommon")
            .getInt("cm_s_cdfsdf_c_o_asd", 0)
        Prefs.getPreferences("PrefCommon").edit {
            putInt("cm_s_cdfsdf_c_o_asd", adShowCount + 3)
        }
        fragment.showDecodeResult(scanResult, bitmap)
    }
}
