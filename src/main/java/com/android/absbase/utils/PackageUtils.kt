/*
 * Wraps package-manager queries and activity launches: whether a package is installed, the
 * installed package list, version names and codes, and opening store pages or URIs. Lookups mostly
 * swallow failures and return fallbacks (false, an empty list, "0.0", "" or 0). The open methods
 * build ACTION_VIEW intents. openMarket and openPlayStore try a store-specific intent first and
 * fall back to a web URL, and the ones started from AppContext add FLAG_ACTIVITY_NEW_TASK.
 */
package com.android.absbase.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import com.android.absbase.AppContext
import java.io.File
import java.io.FilenameFilter
import java.util.ArrayList
import java.util.regex.Pattern

object PackageUtils {

  private const val defaultLimit = 10000
  private const val largeLimit = 100000
  private val numericFileFilter = NumericFileFilter()
  private var packageNames: Set<String> = emptySet()

  /**
   * Check if package existence.
   */
  @JvmStatic
  fun isAppInstalled(context: Context?, packageName: String?): Boolean {
    // A null context or package name returns false without querying.
    if (context == null || packageName == null) return false
    // Any exception, including NameNotFoundException for an absent package, maps to false; the
    // returned PackageInfo is discarded.
    return try {
      context.packageManager.getPackageInfo(packageName, PackageManager.GET_SHARED_LIBRARY_FILES)
      true
    } catch (e: Exception) {
      false
    }
  }

  /**
   * Get installed packages, or an empty list when they cannot be read.
   */
  @JvmStatic
  fun getInstalledPackages(context: Context): MutableList<PackageInfo> {
    var packages: MutableList<PackageInfo>? = null
    try {
      // Throwable is caught, so any failure is printed and replaced by a fresh empty ArrayList.
      packages = context.packageManager.getInstalledPackages(0)
    } catch (e: Throwable) {
      e.printStackTrace()
    }

    if (packages == null) {
      return ArrayList()
    }

    return packages
  }

  /**
   * Check if package existence.
   */
  @JvmStatic
  fun containsPackage(context: Context, packageName: String?): Boolean {
    var containFlag = false
    // Null or empty names return false before the full package list is fetched.
    if (packageName == null || TextUtils.isEmpty(packageName)) {
      return containFlag
    }
    // A linear scan over every installed package; if reading the list fails, the result is false.
    val packageInfos = getInstalledPackages(context)
    for (info in packageInfos) {
      if (packageName == info.packageName) {
        containFlag = true
        break
      }
    }
    return containFlag
  }

  /**
   * Get app version name
   * @param context user app context
   * @param packageName other package
   */
  @JvmStatic
  fun getVersionName(context: Context, packageName: String?): String {
    // "0.0" is kept for a null name, an unknown package or a null versionName; only
    // NameNotFoundException is caught, so other exceptions propagate.
    var version = "0.0"
    if (packageName != null) {
      val mPm = context.packageManager
      try {
        val pi = mPm.getPackageInfo(packageName, 0)
        version = pi.versionName ?: version
      } catch (e: PackageManager.NameNotFoundException) {
      }

    }
    return version
  }

  /**
   * Get app version name
   * @param context user app context
   */
  @JvmStatic
  fun getAppVersionName(context: Context): String {
    try {
      // A null versionName becomes "", the same value returned when the lookup of this app fails.
      return context.packageManager.getPackageInfo(context.packageName,
              PackageManager.GET_CONFIGURATIONS).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    return ""
  }

  /**
   * Get app version code
   * @param context user app context
   */
  @JvmStatic
  fun getAppVersionCode(context: Context): Int {
    try {
      // Returns the int versionCode field, or 0 when the lookup fails.
      return context.packageManager.getPackageInfo(context.packageName,
              PackageManager.GET_CONFIGURATIONS).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
      e.printStackTrace()
    }

    return 0
  }


  /**
   * Accepts only names made wholly of ASCII digits, such as "1234", and rejects "12a" or an empty
   * name.
   */
  internal class NumericFileFilter : FilenameFilter {
    private val pattern = Pattern.compile("^[0-9]+$")

    override fun accept(dir: File, filename: String): Boolean {
      return pattern.matcher(filename).matches()
    }
  }

  fun openMarket(packageName: String, storePackageName: String, orWeb: String) {
    // The store intent is limited to storePackageName; any exception sends the user to orWeb
    // instead, and a failure of that fallback is ignored.
    try {
      val intent = Intent()
      intent.action = Intent.ACTION_VIEW
      intent.data = Uri.parse("market://details?id=$packageName")
      intent.`package` = storePackageName
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      AppContext.getAppContext().startActivity(intent)
    } catch (e: Exception) { //goto web page
      val intent = Intent()
      intent.action = Intent.ACTION_VIEW
      intent.data = Uri.parse(orWeb)
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      try {
        AppContext.getAppContext().startActivity(intent)
      } catch (t: Exception) {
      }

    }
  }

  @JvmStatic
  fun openPlayStore(packageName: String) {
    // Only ActivityNotFoundException falls back to the web page; a SecurityException from the
    // first start is ignored without trying the web.
    try {
      val intent = Intent()
      intent.action = Intent.ACTION_VIEW
      intent.data = Uri.parse("market://details?id=$packageName")
      intent.`package` = "com.android.vending"
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      AppContext.getAppContext().startActivity(intent)

    } catch (e: ActivityNotFoundException) {
      val intent = Intent()
      intent.action = Intent.ACTION_VIEW
      intent.data = Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      try {
        AppContext.getAppContext().startActivity(intent)
      } catch (ignored: ActivityNotFoundException) {
      } catch (ignored: SecurityException) {
      }

    } catch (ignored: SecurityException) {
    }

  }

  fun openUri(context: Context, uri: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // Before Lollipop CLEAR_WHEN_TASK_RESET is added, otherwise NEW_DOCUMENT; any launch failure
    // is ignored.
    when{
      Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ->
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET)
      else -> intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    }
    try {
      context.startActivity(intent)
    } catch (e: Exception) {
    }

  }

  fun openUriChooser(context: Context, uri: String, packageName: String? = null, chooser: Boolean = false) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    // The chooser path starts a system chooser titled "Select"; unlike openUri, launch exceptions
    // are not caught here.
    if (chooser) {
      val chooser = Intent.createChooser(intent, "Select")
      context.startActivity(chooser)
    } else {
      intent.addCategory(Intent.CATEGORY_BROWSABLE)
      val pm = context.getPackageManager()
      // On API 23 and above MATCH_ALL also returns activities not marked as default.
      val flag = if (Build.VERSION.SDK_INT >= 23) PackageManager.MATCH_ALL else PackageManager.MATCH_DEFAULT_ONLY
      val matches = pm.queryIntentActivities(intent, flag)
      // A null packageName keeps every match, so the first resolved activity is chosen; with no
      // match the intent stays implicit and the system resolves it.
      val filteredResults = matches.filter { packageName == null || packageName == it.activityInfo.packageName }
      val activityInfo = filteredResults.getOrNull(0)?.activityInfo
      if (activityInfo != null) {
        intent.setClassName(activityInfo.packageName, activityInfo.name)
      }
      context.startActivity(intent)
    }
  }
}
