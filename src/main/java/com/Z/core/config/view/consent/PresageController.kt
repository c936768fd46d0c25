/*
 * Owns the consent state for the Presage ad network and registers it with ConfigHost through a
 * provider. The provider turns a requested slot type into the matching sizes and builds a
 * PresageInterstitial2 or PresageOptinVideo2 session. Each session calls start from its
 * constructor. start restores any stored answer and then opens the consent prompt, whose
 * ConsentCallback writes isConsentGiven, answerName and state. The loaders read isConsentGiven
 * before every load and refuse to load while it is false.
 */
package com.Z.core.config.view.consent

import android.app.Activity
import android.content.Context
import com.Z.core.StubConfig
import com.Z.core.config.view.AdOptions
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.ConfigHost
import com.android.absbase.AppContext
import com.android.absbase.helper.log.Logger
import com.android.absbase.utils.DebugUtils
import com.android.absbase.utils.Dispatcher
import com.android.absbase.utils.Prefs
import com.ogury.consent.manager.ConsentManager
import com.ogury.consent.manager.ConsentManager.Answer
import io.presage.Presage
import io.presage.interstitial.ui.InterstitialActivity
import io.presage.interstitial.ui.InterstitialAndroid8RotableActivity
import io.presage.interstitial.ui.InterstitialAndroid8TransparentActivity
import io.presage.mraid.browser.ShortcutActivity

object PresageController {
    @JvmField val instance = this

    internal val logTag: String = PresageController::class.java.name

    /**
     * Debug logging is also turned on by the stub config, not only by a debuggable build.
     */
    internal val debugMode = DebugUtils.isDebuggable() || StubConfig.isEnabled()

    /**
     * The Prefs key that ConsentCallback writes the answer name under and start reads it back
     * from.
     */
    internal var answerKey = "ogury_consent_answer"

    /**
     * ConfigHost looks this provider up by its key and asks it for sizes and sessions.
     */
    val factory: ConfigHost.Provider = object : ConfigHost.Provider {
        private var name: String? = null
        private var options: AdOptions? = null

        override val key: String get() = "a9"

        override fun getName(): String? {
            return name
        }

        override fun setName(name: String?) {
            this.name = name
        }

        fun getOptions(): AdOptions? {
            return options
        }

        override fun canShow(activity: Activity?): Boolean {
            return isAdActivity(activity)
        }

        override fun getListener(): AdOptions? {
            // The provider's name is passed as the ConsentOptions appKey, and the loaders later
            // hand that value to start.
            return ConsentOptions(getName())
        }

        override fun createSession(type: Int, context: Context, options: AdOptions?): BaseAdLoader? {
            // Options that are not already ConsentOptions are wrapped in new ones. The provider
            // name becomes the appKey, and isEnabled and copyFrom carry over the source's
            // settings. With no options at all, the result is a disabled ConsentOptions.
            val opt = options ?: this.getOptions()
            val op = when (opt) {
                is ConsentOptions -> opt
                else -> ConsentOptions(
                    name,
                    opt?.isEnabled ?: false
                ).apply {
                    opt?.let {
                        copyFrom(it)
                    }
                }
            }
            // Only sizes 91 and 93 build a session. Any other value returns null, so the host gets
            // no loader for it.
            return when (type) {
                91 -> PresageInterstitial2(context, op)
                93 -> PresageOptinVideo2(context, op)
                else -> null
            }
        }

        // Maps a slot type to the session sizes this network serves. For example, type 6 gives
        // [91, 93], and type 1 gives null because it is not served.
        override fun getSizes(type: Int): Array<Int>? {
            return when (type) {
                4 -> arrayOf(91)
                5 -> arrayOf(93)
                6 -> arrayOf(
                    91,
                    93
                )
                else -> null
            }
        }

        override fun reset() {

        }
    }

    /**
     * A null or empty key logs in debug mode and returns before Presage is started or consent is
     * asked.
     */
    fun start(appKey: String?) {
        if (appKey.isNullOrEmpty()) {
            if (debugMode) Logger.log(logTag, "app key is null")
            return
        }
        val context = AppContext.getAppContext()

        val answer = Prefs.get().getString(answerKey, null)
        // A stored answer starts the SDK right away and restores the flags without waiting for the
        // prompt. A stored name that no longer matches an Answer constant applies null, which
        // leaves isConsentGiven unchanged.
        if (answer != null) {
            Presage.getInstance().start(appKey, context)
            applyAnswer(
                try {
                    Answer.valueOf(answer)
                } catch (e: Exception) {
                    // ignore
                    null
                }
            )
        }

        if (debugMode) Logger.log(logTag, "start ask...")
        // The prompt is requested on every call, even after a stored answer was applied. Its
        // callback then starts Presage again and overwrites the answer.
        askConsent(appKey, false)

        // Debug builds only: logs the advertising ID from a dispatched task.
        if (debugMode) Dispatcher.dispatch(AdvertisingIdTask(context), 0L, 2)
    }

    /**
     * Read by both Presage loaders before each load. It becomes true only for a full or partial
     * approval.
     */
    var isConsentGiven = false
        private set

    var answerName: String? = null
        private set

    /**
     * Starts as "init" and is replaced with the error type and message when the consent prompt
     * fails.
     */
    var state: String? = "init"
        internal set

    fun isAdActivity(activity: Activity?): Boolean {
        return activity is InterstitialActivity
                || activity is InterstitialAndroid8TransparentActivity
                || activity is InterstitialAndroid8RotableActivity
                || activity is ShortcutActivity
    }

    fun askConsent(appkey: String, isEdit: Boolean) {
        val context = AppContext.getAppContext()
        val callback = ConsentCallback(appkey, context)
        if (isEdit) {
            if (debugMode) Logger.log(logTag, "start consent edit...")
            ConsentManager.edit(context, appkey, callback)
        } else {
            if (debugMode) Logger.log(logTag, "start consent ask...")
            ConsentManager.ask(context, appkey, callback)
        }
    }

    /**
     * A null answer keeps the previous isConsentGiven but still clears answerName.
     */
    internal fun applyAnswer(answer: Answer?) {
        when (answer) {
            Answer.FULL_APPROVAL -> isConsentGiven = true
            Answer.PARTIAL_APPROVAL -> isConsentGiven = true
            Answer.REFUSAL -> isConsentGiven = false
            Answer.NO_ANSWER -> isConsentGiven = false
            else -> {}
        }
        answerName = answer?.name
    }

    /**
     * The options type that the provider builds and that both Presage loaders require.
     */
    class ConsentOptions(val appKey: String?, enabled: Boolean = false) : AdOptions(enabled)
}
