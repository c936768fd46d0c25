/*
 * Finds the launcher activity by querying the package manager with a MAIN and LAUNCHER intent
 * limited to the app's package. It builds that activity through a full setup. It then walks the
 * window's view tree depth first and prints each shown, non-empty text.
 */
package com.galtevik.scanner

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README): starts the manifest's launcher activity under Robolectric with the
 * manifest's Application, runs the main looper and prints the screen's visible texts. No test:
 * the build's test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws if no launcher activity in the package resolves.
        val info = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(info.name) as Class<out Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("Application: ${app.javaClass.name}")
        println("Activity: ${activity.javaClass.name} \"${activity.title}\"")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // isShown is false for a view or any ancestor that is not visible, so the walk skips the
        // whole subtree.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        // Children are visited in index order, so texts print depth first in layout order.
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
