package com.galtevik.scanner.ui

import android.graphics.Bitmap
import androidx.core.content.edit
import unnamed.AdListener
import unnamed.AdObject
import unnamed.Prefs
import unnamed.RomUtils
import unnamed.ScanResult

class DecodeAdListener (
    private val fragment: CaptureFragment,
    private val scanResult: ScanResult,
    private val bitmap: Bitmap
) : AdListener {
    /**
     * Adds one to a persistent shown-ad counter in PrefCommon.
     */
    override fun onAdShown(obj: AdObject) {
        val shownCount = Prefs.getPrefs("PrefCommon")
            .getInt("cm_s_cdfsdf_casdf_o_asd", 0)
        Prefs.getPrefs("PrefCommon")
            .edit {
                putInt("cm_s_cdfsdf_casdf_o_asd", shownCount + 1)
            }
    }

    override fun onAdRequested() {

    }

    override fun onAdClosed(obj: AdObject) {

    }

    override fun onAdLoaded(obj: AdObject) {

    }

    override fun onAdClicked(obj: AdObject) {

    }

    /**
     * A failed ad still leads to the decode result being shown.
     */
    override fun onAdFailed(obj: AdObject, error: String?, code: Int) {
        saveCountThenShow()
    }

    override fun onError(err: String) {
        // Where RomUtils allows, the result is shown without an ad. Otherwise scanning restarts at
        // once, with zero delay.
        if (RomUtils.shouldShowResultWithoutAd()) {
            saveCountThenShow()
        } else {
            fragment.restartPreviewAfterDelay(0L)
        }
    }

    private fun saveCountThenShow() {
        val adShowCount = Prefs.getPrefs("PrefCommon")
            .getInt("cm_s_c_c_o_asd", 0)
        Prefs.getPrefs("PrefCommon").edit {
            putInt("cm_s_cdfsdf_c_o_asd", adShowCount + 3)
        }
        fragment.showDecodeResult(scanResult, bitmap)
    }
}
