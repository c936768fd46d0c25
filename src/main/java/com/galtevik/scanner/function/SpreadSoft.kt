/*
 * Reports which of a fixed list of related packages are installed, and asks the install referrer
 * service for this app's referrer. Initialising the object starts both tasks, but only in the main
 * process, each on the IO dispatcher. A per-package preference flag records packages already
 * reported, so each is logged at most once. If any listed package is missing, an InstallListener
 * is registered for later installs.
 */
package com.galtevik.scanner.function

import com.android.absbase.receiver.SystemInstallBroadcastReceiver
import com.android.installreferrer.api.InstallReferrerClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import com.android.absbase.AppContext
import com.android.absbase.utils.PackageUtils
import com.android.absbase.utils.Prefs
import com.android.absbase.utils.ProcessUtils
import com.calsario.EventReporter

object SpreadSoft {

    val brotherPackages = arrayOf(
        "com.kooky", "pdf.document.reader",
        "pdf.document.scanner", "pdf.document.scanner.pro", "horoscope.pro"
    )

    /**
     * Runs once, on the first access to SpreadSoft.
     */
    init {
        val context = AppContext.context
        if (ProcessUtils.isMainProcess(context)) {
            requestReferrer()
            GlobalScope.launch(Dispatchers.IO) {
                checkBrotherApps()
            }
        }
    }

    /**
     * With isMark true, sets the package's flag and returns true; otherwise only reads the flag,
     * which is false until marked.
     */
    fun checkOrMarkBrother(packageName: String, isMark: Boolean): Boolean {
        val keyFirst = "ss_br_dkef$packageName"
        if(isMark) {
            Prefs.get().putBoolean(keyFirst, true)
            return true
        }
        return Prefs.get().getBoolean(keyFirst, false)
    }

    private fun checkBrotherApps() {
        Thread.currentThread().name
        var needRegister = false
        // Reads the first-run flag, which defaults to true, and clears it at once, so only the
        // first scan ever reports "install_first".
        val firstIsTrue = Prefs.get().getBoolean("ss_frb_dkef", true)
        Prefs.get().putBoolean("ss_frb_dkef", false)
        brotherPackages.forEach {
            // Packages already marked are skipped, so they are never logged twice.
            if (!checkOrMarkBrother(it, false)) {
                if(PackageUtils.isAppInstalled(AppContext.context, it)) {
                    checkOrMarkBrother(it, true)
                    val state = if(firstIsTrue) "install_first" else "install_other"
                    // Dots become underscores in the event name, e.g. "pdf.document.reader" gives
                    // "ss_Brother_pdf_document_reader".
                    EventReporter.logEvent("ss_Brother_${it.replace(".", "_")}", "state", state)
                    EventReporter.logEvent("ss_BrotherInfo", "packageName", it, it, state)
                } else {
                    needRegister = true
                }
            } else{
                PackageUtils.isAppInstalled(AppContext.context, it)
            }
        }
        // A single listener is registered, however many packages were missing.
        if(needRegister) {
            SystemInstallBroadcastReceiver.registry.register(InstallListener(), false)
        }
    }

    private fun requestReferrer() {
        GlobalScope.launch(Dispatchers.IO) {
            val context = AppContext.context
            Thread.currentThread().name
            // 初始化 InstallReferrerClient
            val referrerClient = InstallReferrerClient.newBuilder(context).build()
            // The client is passed to its own callback so the callback can reach it once the
            // connection answers.
            referrerClient.startConnection(ReferrerCallback(referrerClient))
        }
    }
}
