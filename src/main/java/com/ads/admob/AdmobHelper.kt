/*
 * Supplies the AdMob provider that the config host uses to build loaders, plus helpers shared by
 * the loaders. createSession turns a type code into the matching loader and converts any other
 * options into AdmobOptions. getSizes maps a group number to those type codes. reset starts
 * MobileAds with the name stored by setName, so setName must come first. Every loader's doLoad
 * calls getTestDeviceId, and the banner and interstitial failure listeners call getErrorMessage.
 */
package com.ads.admob

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.ConfigHost.Provider
import com.Z.core.config.view.BaseAdLoader
import com.android.absbase.AppContext
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale

object AdmobHelper {
  val adFactory: Provider =
    object : Provider {

      private var defaultOptions: AdOptions? = null
      // Set by setName and passed to MobileAds.initialize in reset; while it is null, reset does
      // nothing.
      private var value: String? = null

      override fun setName(value: String?) {
        this.value = value
      }

      fun getOptions(): AdOptions? {
        return defaultOptions
      }

      override fun getName(): String? {
        return value
      }

      override val key: String get() {
        return "a2"
      }

      // Only the SDK's own AdActivity passes.
      override fun canShow(activity: Activity?): Boolean = isAdActivity(activity)

      // Each call returns a new AdmobOptions that is disabled, because the builder's default is
      // false.
      override fun getListener(): AdOptions {
        val builder = AdmobOptions.AdmobOptionsBuilder()
        return builder.adOptions
      }

      override fun createSession(type: Int, context: Context, opt: AdOptions?): BaseAdLoader? {
        val temp = opt ?: getOptions()

        // For example, a plain AdOptions with isEnabled true becomes a new AdmobOptions(true) with
        // copyFrom applied, while a null gives AdmobOptions(false) with nothing copied.
        val options: AdmobOptions = when (temp) {
          is AdmobOptions -> temp
          else -> AdmobOptions.AdmobOptionsBuilder(temp?.isEnabled ?: false).let { builder ->
            builder.adOptions.also { newOpt ->
              temp?.let {
                newOpt.copyFrom(temp)
              }
            }
          }
        }

        // Codes 22 and 23 both give the native loader, the interstitial and rewarded loaders take
        // no options, and any other code returns null.
        when (type) {
          20 -> return AdmobBannerAd(context, options)
          21 -> return AdmobInterstitialAd(context)
          22 -> return AdmobNativeAd(context, options)
          23 -> return AdmobNativeAd(context, options)
          24 -> return AdmobRewardedVideoAd(context)
        }

        return null
      }

      override fun getSizes(type: Int): Array<Int>? {
        // Each group lists type codes that createSession accepts, so group 6 yields banner, native
        // 23, interstitial and rewarded; unknown groups return null.
        return when (type) {
          1 -> arrayOf(20)

          2 -> arrayOf(23)

          3 -> arrayOf(20, 23)

          4 -> arrayOf(21)

          5 -> arrayOf(24)

          6 -> arrayOf(20, 23, 21, 24)

          else -> null
        }
      }

      override fun reset() {
        initializeAds(value)
      }
    }

  // Hashes the Android id into the 32-digit hex id used for test devices; emulators get the SDK's
  // emulator id.
  fun getTestDeviceId(): String? {
    val androidId = AppContext.getAppContext().contentResolver?.let {
      Settings.Secure.getString(it, Settings.Secure.ANDROID_ID)
    }

    // A missing or empty Android id also falls through to the emulator id.
    if (!TextUtils.isEmpty(androidId) && !Build.DEVICE.contains("generic")) {
      // The digest is tried twice; if both attempts throw NoSuchAlgorithmException, the method
      // returns null.
      for (i in 0..1) {
        try {
          val md = MessageDigest.getInstance("MD5")
          val bytes = androidId!!.toByteArray(Charsets.UTF_8)
          md.update(bytes)
          // BigInteger(1, ...) reads the digest as positive, and %032X pads with zeros to exactly
          // 32 upper-case hex digits even when the leading bytes are zero.
          return String.format(Locale.US, "%032X", BigInteger(1, md.digest()))
        } catch (ignored: NoSuchAlgorithmException) {
        }
      }

      return null
    } else {
      return AdRequest.DEVICE_ID_EMULATOR
    }
  }

  fun initializeAds(value: String?) {
    if (value != null) MobileAds.initialize(AppContext.getAppContext(), value)
  }

  fun isAdActivity(activity: Activity?): Boolean =
      activity is AdActivity

  /**
   * The constructor is private, so instances come only from AdmobOptionsBuilder.
   */
  class AdmobOptions private constructor(enable: Boolean) : AdOptions(enable) {

    /**
     * Every setter here is private, so these values can change only inside this class.
     */
    var width: Int? = null
      private set
    var isTestMode = false
      private set
    var retryCount = 2
      private set
    var priority = 1
      private set
    var isAutoLoad = true
      private set
    var isActive = true
      private set
    var immersiveMode = false
      private set

    class AdmobOptionsBuilder(enable: Boolean = false) {

      private val options: AdmobOptions

      init {
        options = AdmobOptions(enable)
      }

      val adOptions: AdmobOptions
        get() = options
    }
  }

  /**
   * Any code outside these four maps to "unknown error".
   */
  fun getErrorMessage(code: Int): String = when (code) {
    AdRequest.ERROR_CODE_INTERNAL_ERROR -> "internal error"
    AdRequest.ERROR_CODE_INVALID_REQUEST -> "invalid request"
    AdRequest.ERROR_CODE_NETWORK_ERROR -> "network error"
    AdRequest.ERROR_CODE_NO_FILL -> "no fill"
    else -> "unknown error"
  }
}
