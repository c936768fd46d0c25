/*
 * Shows the about screen. onCreate fills the version label from the installed package's version
 * name and routes clicks on the close, ad, privacy and version views to onClick. The ad and
 * privacy rows open fixed URIs. The ad row also shows an ad in debuggable builds or when
 * StubConfig is enabled, and rapid taps on the version label set ScannerPrefs.isScvFlag.
 */
package com.galtevik.scanner.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.Z.core.StubConfig
import com.Z.B.B.B.facebook.FacebookUtils
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.ToastUtils
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs

class AboutActivity : NoBarBaseActivity(), View.OnClickListener {

    private var lastClickTime = 0L
    private var clickCount = 0
    private var versionView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_about)
        this.findViewById<View>(R.id.top_menu_close)?.setOnClickListener(this)
        this.findViewById<View>(R.id.about_ad)?.setOnClickListener(this)

        this.findViewById<View>(R.id.about_privacy)?.setOnClickListener(this)
        versionView = this.findViewById<TextView>(R.id.about_version)
        versionView?.setOnClickListener(this)

        val versionName = PackageUtils.getVersionName(this, packageName)
        // For example, version name 2.3.1 is shown as V2.3.1.
        val version = String.format("V%s", versionName)
        versionView?.text = version
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.top_menu_close -> this@AboutActivity.finish()
            R.id.about_ad -> {
                PackageUtils.openUri(this@AboutActivity, adUrl)
                if (DebugUtils.isDebuggable() || StubConfig.isEnabled()) {
                    FacebookUtils.showAd()
                }
            }
            R.id.about_privacy ->
                PackageUtils.openUri(this@AboutActivity, "https://privacy.example/policy")
            R.id.about_version -> {
                // tapping the version quickly enough times turns the flag on
                if (ScannerPrefs.isScvFlag) return
                val now = System.currentTimeMillis()
                // Tap trace: the first tap only records its time and sets the count to 1. Each
                // later tap within one second of the previous one checks the count before raising
                // it, so the ninth quick tap, seeing a count of 8, sets the flag. A gap of more
                // than one second resets the counter and discards that tap, so counting restarts
                // with the next tap.
                if (lastClickTime > 0L) {
                    if (now - lastClickTime > 1000L) {
                        clickCount = 0
                        lastClickTime = 0L
                        return
                    }
                    if (clickCount > 7) {
                        ScannerPrefs.isScvFlag = true
                        ToastUtils.showShortToast("setting complete")
                        return
                    }
                }
                lastClickTime = now
                clickCount++
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun finish() {
        super.finish()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    companion object {

        private var adUrl = "https://m.facebook.com/ads/audience_network/"

        fun start(context: Context) {
            val i = Intent(context, AboutActivity::class.java)
            // FLAG_ACTIVITY_NO_USER_ACTION stops the activity being covered from receiving
            // onUserLeaveHint for this launch.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            context.startActivity(i)
        }
    }
}
