/*
 * Base activity that forwards every lifecycle step, along with saved state, activity results and
 * the user-leave hint, to the application when it is a BaseApplication. It tracks started and
 * resumed flags along the way. It also adds FLAG_ACTIVITY_NO_USER_ACTION to the activities it
 * launches and routes named shared preferences through SharedPrefsManager.wrapPreferences. A
 * main-looper Handler hands its messages to handleMessage2 unless the activity is finishing.
 */
package com.android.absbase.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import com.android.absbase.SharedPrefsManager

/**
 * Activity
 */

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {
    /**
     * Returns true only when the activity is not finishing and handleMessage2 claims the message.
     * Returning false lets the Handler fall back to its own handleMessage.
     */
    private val messageCallback = object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg == null) return false

            return !isFinishing && handleMessage2(msg)
        }
    }
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread posts them.
     */
    private var handler = Handler(Looper.getMainLooper(), messageCallback)
    private val mainThread: Thread = Looper.getMainLooper().thread

    /**
     * started is true between onStart and onStop, and resumed is true between onResume and
     * onPause.
     */
    private var started = false
    private var resumed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every dispatch runs after the super call, so the application sees each step only once
        // the framework has completed it.
        dispatchCreate(this@BaseActivity, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        dispatchResume(this@BaseActivity)
    }

    override fun onStart() {
        super.onStart()
        started = true
        dispatchStart(this@BaseActivity)
    }

    override fun onPause() {
        super.onPause()
        resumed = false
        dispatchPause(this@BaseActivity)
    }

    override fun onStop() {
        super.onStop()
        started = false
        dispatchStop(this@BaseActivity)
    }

    override fun onDestroy() {
        super.onDestroy()
        dispatchDestroy(this@BaseActivity)
    }

    override fun startActivity(intent: Intent?) {
        // With this flag the framework skips onUserLeaveHint on this activity for launches it
        // starts itself, so dispatchUserLeaveHint fires only for departures such as pressing Home.
        // A null intent passes through unchanged.
        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        super.startActivity(intent)
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        intent?.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
        super.startActivityForResult(intent, requestCode)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dispatchSaveInstanceState(this@BaseActivity, outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        dispatchActivityResult(this, requestCode, resultCode, data)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        dispatchUserLeaveHint(this@BaseActivity)
    }

    fun getBaseApplication(): BaseApplication? {
        // Returns null when the application is not a BaseApplication, in which case every dispatch
        // below does nothing.
        return application as? BaseApplication
    }

    private fun dispatchCreate(activity: Activity, bundle: Bundle?) {
        getBaseApplication()?.dispatchCreate(activity, bundle)
    }

    private fun dispatchStart(activity: Activity) {
        getBaseApplication()?.dispatchStart(activity)
    }

    private fun dispatchResume(activity: Activity) {
        getBaseApplication()?.dispatchResume(activity)
    }

    private fun dispatchPause(activity: Activity) {
        getBaseApplication()?.dispatchPause(activity)
    }

    private fun dispatchStop(activity: Activity) {
        getBaseApplication()?.dispatchStop(activity)
    }

    private fun dispatchSaveInstanceState(activity: Activity, bundle: Bundle) {
        getBaseApplication()?.dispatchSaveInstanceState(activity, bundle)
    }

    private fun dispatchDestroy(activity: Activity) {
        getBaseApplication()?.dispatchDestroy(activity)
    }

    private fun dispatchUserLeaveHint(activity: Activity) {
        getBaseApplication()?.dispatchUserLeaveHint(activity)
    }

    private fun dispatchActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        getBaseApplication()?.dispatchActivityResult(activity, requestCode, resultCode, data)
    }

    override fun getSharedPreferences(name: String?, mode: Int): SharedPreferences {
        // A null name skips wrapping and returns the framework's preferences directly.
        var sharedPreferences = super.getSharedPreferences(name, mode)
        if (name != null) {
            sharedPreferences = SharedPrefsManager.wrapPreferences(name, mode, sharedPreferences)
        }
        return sharedPreferences
    }

    /**
     * Returns false for every message, so the Handler's own handleMessage applies.
     */
    protected fun handleMessage2(msg: Message): Boolean {
        return false
    }

    /**
     * Runs r on the main thread after delay milliseconds, using the activity's single handler.
     */
    fun postDelayed(r: Runnable, delay: Long) {
        handler.postDelayed(r, delay)
    }
}
