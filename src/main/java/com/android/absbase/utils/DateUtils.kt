package com.android.absbase.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {
  private val hourMillis: Long = 60 * 60 * 1000
  private var daySeconds = 24 * 60 * 60
  @JvmStatic
  var dayMillis = daySeconds.toLong() * 1000
    private set
  private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)

  /**
   * Indicate if two time is within the same day
   * @param timeA first time
   * @param timeB second time
   * @return true for within the same day, false otherwise
   */
  @JvmStatic
  fun isSameDay(timeA: Long, timeB: Long): Boolean {
    // Both checks are needed: within 24 hours and on the same local day index.
    return Math.abs(timeA - timeB) < dayMillis && (getDayIndex(timeA) == getDayIndex(timeB))
  }

  @JvmStatic
  fun getDayIndex(timeInMillis: Long): Long {
    // Shifts UTC millis by the zone offset at that instant, then counts whole days; at UTC+8,
    // 20:00 UTC on day 0 gives 28 h, index 1.
    return (timeInMillis + TimeZone.getDefault().getOffset(timeInMillis)) / dayMillis
  }

  @JvmStatic
  fun formatTime(timeInMillis: Long, dateFormat: SimpleDateFormat): String {
    return dateFormat.format(Date(timeInMillis))
  }
}
