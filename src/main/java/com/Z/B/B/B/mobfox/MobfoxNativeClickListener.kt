/*
 * Reports every click on a view it is set on as a call-to-action click on its native ad.
 */
package com.Z.B.B.B.mobfox

import android.view.View
import com.mobfox.android.MobfoxSDK
import com.mobfox.android.MobfoxSDK.MFXNative

internal class MobfoxNativeClickListener(private val mfxn: MFXNative) : View.OnClickListener {
    override fun onClick(v: View) {
        MobfoxSDK.callToActionClicked(mfxn)
    }
}
