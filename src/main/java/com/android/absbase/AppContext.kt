/*
 * Holds the process-wide application context, and the activity currently in the foreground, for
 * code that has no context of its own. initialize stores the context once, registers a lifecycle
 * tracker on the Application and runs BaseInitializer. The package helpers call ensureContext
 * first; when nothing is stored yet, it pulls the Application from ActivityThread by reflection.
 * The tracker stores the current activity as a weak reference on resume and clears it on pause, so
 * getCurrentActivity returns null between a pause and the next resume.
 */
package com.android.absbase

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import com.android.absbase.ui.BaseApplication
import com.android.absbase.utils.ProcessUtils
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

@SuppressLint("StaticFieldLeak")
object AppContext {
    private var applicationContext: Context? = null
    private var currentActivity: WeakReference<Activity>? = null
    private val activityTracker = ActivityTracker()

    private fun setAppContext(context: Context?) {
        // An Activity or other non-Application context is swapped for its application context, so
        // no Activity is kept in the static field; null clears the field.
        applicationContext = context?.let {
            if (it !is Application) it.applicationContext else it
        }
    }

    /** getAppContext() under the names other callers read it by. */
    val appContext: Context @JvmName("appContextProperty") get() = getAppContext()
    val context: Context @JvmName("contextProperty") get() = getAppContext()
    @JvmStatic fun getContext(): Context = getAppContext()
    val isGbCompatible: Boolean get() = BaseApplication.isGbCompatible()

    fun getCurrentActivity(): WeakReference<Activity>? {
        return currentActivity
    }

    @JvmStatic
    fun getAppContext(): Context {
        // Throws if neither initialize nor ensureContext has set the context. isMainProcess calls
        // ensureContext before this.
        return applicationContext!!
    }

    @JvmStatic
    fun initialize(context: Context) {
        // Only the first call takes effect: if ensureContext filled the field earlier, this
        // returns before registering the tracker or running BaseInitializer.
        if (null != applicationContext) return
        AppContext.setAppContext(context)

        (if (context is Application) context else context.applicationContext as? Application)?.let {
            it.registerActivityLifecycleCallbacks(activityTracker)
        }
        BaseInitializer.init(context)
    }

    @JvmStatic
    fun getAppPackageName(): String {
        ensureContext()
        return getAppContext().packageName
    }

    @JvmStatic
    fun isMainProcess(): Boolean {
        ensureContext()
        return ProcessUtils.isMainProcess(getAppContext())
    }

    @JvmStatic
    fun isBaseApplicationReady(): Boolean {
        return BaseApplication.isReady()
    }

    @JvmStatic
    fun getVersionCode(): Int {
        ensureContext()
        // Any exception, including a missing package, falls through to the 0 below.
        try {
            val pm: PackageManager = getAppContext().packageManager
            val info: PackageInfo? = pm.getPackageInfo(getAppPackageName(), PackageManager.GET_ACTIVITIES)
            if (null != info) {
                return info.versionCode
            }
        } catch (e: Exception) {
            /* @ignore */
        }
        return 0
    }

    @JvmStatic
    fun getVersionName(): String {
        ensureContext()
        var versionName = "unknown"
        try {
            val pm: PackageManager = getAppContext().packageManager
            val info: PackageInfo? = pm.getPackageInfo(getAppPackageName(), PackageManager.GET_ACTIVITIES)
            if (null != info) {
                // Appending an empty string turns a null versionName into the text null rather
                // than keeping the unknown default.
                versionName = info.versionName + ""
            }
        } catch (e: Exception) {
            /* @ignore */
        }
        return versionName
    }

    private fun ensureContext() {
        // Only fills an empty field; if reflection yields null the field stays null and the
        // following getAppContext call throws.
        if (null == applicationContext) {
            setAppContext(findApplication())
        }
    }

    // Looks up the running Application through the hidden ActivityThread API.
    @SuppressLint("PrivateApi")
    private fun findApplication(): Application? {
        var application: Application? = null
        try {
            val activityThread = Class.forName("android.app.ActivityThread")
            // currentActivityThread is static, so it is invoked with a null receiver; its result
            // is the thread object that getApplication is called on.
            val thread = activityThread.getMethod("currentActivityThread").invoke(null)
            val app = activityThread.getMethod("getApplication").invoke(thread)
            application = app as Application
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }
        // Null when any of the caught reflection failures occurs.
        return application
    }

    private class ActivityTracker : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityResumed(activity: Activity) {
            // Each resume overwrites the reference, so it follows the latest resumed activity.
            activity?.also { AppContext.currentActivity = WeakReference(activity) }
        }

        override fun onActivityPaused(activity: Activity) {
            // Cleared on any pause, whichever activity pauses, so during a switch between
            // activities it stays null until the next resume.
            AppContext.currentActivity = null
        }

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) = Unit
    }
}
