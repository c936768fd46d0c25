/*
 * Finds the current process name and caches it for later calls; isMainProcess compares it with the
 * application's configured process name. The first lookup searches the activity manager's running
 * processes for this pid, then parses ps output, and finally falls back to "unknow", which is
 * cached as well.
 */
package com.android.absbase.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ProcessUtils {
  @Volatile private var cachedProcessName: String? = null
  private var defaultProcessName = "unknow"

  @JvmStatic
  fun getProcessName(context: Context): String {
    // Double-checked locking: the volatile read skips the lock once the name is cached, and the
    // second check inside the lock keeps concurrent callers from reading it twice.
    cachedProcessName?.let { return it }
    synchronized(ProcessUtils::class.java) {
      cachedProcessName?.let { return it }
      return readProcessName(context).also { cachedProcessName = it }
    }
  }

  @JvmStatic
  fun isMainProcess(context: Context): Boolean {
    return getProcessName(context) == context.applicationInfo.processName
  }

  private fun readProcessName(context: Context): String {
    val pid = Process.myPid()
    val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    mActivityManager.runningAppProcesses?.let {
      if (it.size > 0) {
        it.forEach {
          it?.let {
            if (it.pid == pid) {
              return it.processName
            }
          }
        }
      }
    }

    // Fall back to the last column of the second line printed by "ps <pid>".
    val pid1 = Process.myPid()
    val process = try {
      Runtime.getRuntime().exec("ps $pid1")
    } catch (e: Throwable) {
      e.printStackTrace()
      return defaultProcessName
    }
    var bufferReader: BufferedReader? = null
    var result = defaultProcessName
    try {
      bufferReader = BufferedReader(InputStreamReader(process?.getInputStream()))
      // The header line is skipped, and missing lines keep the default.
      bufferReader.readLine() ?: return result
      result = bufferReader.readLine()?.split(Regex("\\s+"), Int.MAX_VALUE)
              ?.last() ?: return result
    } catch (e: Throwable) {
      e.printStackTrace()
    } finally {
      try {
        bufferReader?.close()
      } catch (e: IOException) {
        e.printStackTrace()
      }

      process?.destroy()
    }

    return result
  }
}
