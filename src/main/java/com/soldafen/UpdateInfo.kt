/*
 * Holds one update offer and moves it between a push message, the "update" preference store and
 * its callers. fromMessage reads each field from a PushMessage under the push key names, turning
 * the interval from minutes into milliseconds and folding scene ids into a flag value. save writes
 * every field under the same names prefixed with "UPDATE_", and fromPreferences reads them back
 * with the same defaults. Setters are private, so once parsed, only updateFreq changes a field,
 * and it writes that one key straight back to storage.
 */
package com.soldafen

import com.android.absbase.utils.FlagUtils
import com.android.absbase.utils.Prefs
import com.app.push.PushManager.PushMessage
import com.app.push.PushManager.PushMessage.MessageKeys
import com.app.push.PushManager.PushMessage.UpdateKeys
import java.util.ArrayList

/**
 * The constructor is private, so instances come only from fromMessage or fromPreferences. The
 * property initializers below are the fallback values for any key that is missing.
 */
class UpdateInfo private constructor() {
    var silent = false
        private set
    var forcibly = false
        private set
    var version = 0
        private set
    var title = ""
        private set
    var body = ""
        private set
    var url = ""
        private set
    var packageName = ""
        private set
    var msgId = ""
        private set
    /**
     * Remaining effective quantity, applies when `forcibly` equals to `false`.
     */
    var freq = 1
        private set
    /**
     * A bit set made of the SCENE_*_FLAG values. It starts at 2, so an instance that never got a
     * scene list still has the system-notification flag.
     */
    var scene = SCENE_SYSTEM_NOTIFICATION_FLAG
        private set

    /** Update dialog ok button text  */
    var okText = ""
        private set
    var cancelText = ""
        private set

    // Minutes convert to millis
    var showInterval = -1L
        private set


    /**
     * Returns true when the given version is below the stored one. For example, installed 10 and
     * stored 12 gives true. With the default stored version 0, any non-negative installed version
     * gives false, so an empty store never reports an update.
     */
    fun isOlderThan(version: Int): Boolean {
        return version < this.version
    }

    /**
     * Tests flag 2; hasSceneFlagFour below tests flag 4. UpdateManager picks one of the two
     * depending on the platform check.
     */
    fun hasSceneFlagTwo(): Boolean {
        return FlagUtils.has(this.scene, SCENE_SYSTEM_NOTIFICATION_FLAG)
    }

    fun hasSceneFlagFour(): Boolean {
        return FlagUtils.has(this.scene, SCENE_NOTIFICATION_CENTER_FLAG)
    }

    /**
     * Writes all 13 fields as one batch that is applied at the end. The keys must match the
     * prefixed keys read in fromPreferences, or a reload silently falls back to the defaults for
     * any field whose key differs.
     */
    fun save() {
        Prefs.Editor.edit(UpdateManager.getPreferences())
                .put(prefixKey(forciblyKey), forcibly)
                .put(prefixKey(packageNameKey), packageName)
                .put(prefixKey(bodyKey), body)
                .put(prefixKey(titleKey), title)
                .put(prefixKey(urlKey), url)
                .put(prefixKey(versionKey), version)
                .put(prefixKey(freqKey), freq)
                .put(prefixKey(silentKey), silent)
                .put(prefixKey(msgIdKey), msgId)
                .put(prefixKey(okTextKey), okText)
                .put(prefixKey(cancelTextKey), cancelText)
                .put(prefixKey(sceneKey), scene)
                .put(prefixKey(showIntervalKey), showInterval)
                .apply()
    }

    /**
     * This is the only way to change a field after parsing. It writes just the freq key at once,
     * so a later fromPreferences sees the new count without a full save.
     */
    fun updateFreq(newFreq: Int) {
        this.freq = newFreq
        UpdateManager.getPreferences().put(prefixKey(freqKey), freq)
    }

    /**
     * The key fields start with literal names, and the init block then overwrites them with the
     * push key names. Property initializers and init run in declaration order, so the push names
     * always win and are used both for reading messages and, with a prefix, for storage.
     */
    companion object Parser {


        private var showIntervalKey = "showinterval"

        private var bodyKey = "body"

        private var urlKey = "url"

        private var titleKey = "title"

        private var msgIdKey = "msgid"

        private var cancelTextKey = "canceltext"

        private var sceneKey = "scene"

        private var okTextKey = "oktext"

        private var freqKey = "freq"

        private var packageNameKey = "packagename"

        private var forciblyKey = "forcibly"

        private var versionKey = "version"

        private var silentKey = "silent"

        const val SCENE_SYSTEM_NOTIFICATION_FLAG = 2
        const val SCENE_NOTIFICATION_CENTER_FLAG = 4

        init {
            titleKey = MessageKeys.title
            bodyKey = MessageKeys.body

            versionKey = UpdateKeys.version
            urlKey = UpdateKeys.url
            packageNameKey = UpdateKeys.packageName
            forciblyKey = UpdateKeys.forcibly
            silentKey = MessageKeys.silent
            msgIdKey = MessageKeys.msgId
            freqKey = UpdateKeys.freq
            okTextKey = UpdateKeys.okText
            cancelTextKey = UpdateKeys.cancelText
            sceneKey = UpdateKeys.scene
            showIntervalKey = UpdateKeys.showInterval
        }

        /**
         * A key name k is stored as "UPDATE_k", which keeps these entries apart from other keys in
         * the same store, such as the last show time.
         */
        private fun prefixKey(key: String): String {
            return "UPDATE_$key"
        }

        /**
         * A key missing from the message leaves the constructor default in place: freq 1, version
         * 0, forcibly and silent false, and empty strings.
         */
        fun fromMessage(msg: PushMessage): UpdateInfo {
            val builder = UpdateInfo()
            builder.title = msg.getString(titleKey, builder.title)
            builder.body = msg.getString(bodyKey, builder.body)
            builder.version = msg.getInt(versionKey, builder.version)
            builder.url = msg.getString(urlKey, builder.url)
            builder.packageName = msg.getString(packageNameKey, builder.packageName)
            builder.forcibly = msg.getBoolean(forciblyKey, builder.forcibly)
            builder.silent = msg.getBoolean(silentKey, builder.silent)
            builder.msgId = msg.getString(msgIdKey, builder.msgId)
            builder.freq = msg.getInt(freqKey, builder.freq)
            builder.okText = msg.getString(okTextKey, builder.okText)
            builder.cancelText = msg.getString(cancelTextKey, builder.cancelText)
            // -1 marks an absent interval and leaves showInterval at -1, which makes UpdateManager
            // use its default. For example, 30 minutes becomes 30 * 60 * 1000 = 1,800,000 ms.
            val minutes = msg.getInt(showIntervalKey, -1)
            if (minutes != -1) {
                builder.showInterval = minutes * 60 * 1000L
            }
            // Each listed scene id adds its scene flag; no list falls back to the default flag
            val sceneArr = msg.getIntList(sceneKey, ArrayList<Int>())
            if (sceneArr != null && sceneArr.isNotEmpty()) {
                // Flags are added on top of the initial value 2, not onto zero. Id 0 adds flag 2
                // and id 1 adds flag 4; any other id is ignored.
                for (i in sceneArr) {
                    when (i) {
                        0 -> builder.scene = FlagUtils.addFlag(builder.scene, SCENE_SYSTEM_NOTIFICATION_FLAG)
                        1 -> builder.scene = FlagUtils.addFlag(builder.scene, SCENE_NOTIFICATION_CENTER_FLAG)
                        else -> {
                        }
                    }
                }
            } else {
                builder.scene = SCENE_SYSTEM_NOTIFICATION_FLAG
            }
            return builder
        }

        /**
         * Uses the same prefixed keys and defaults as save. A null string from the store becomes
         * "", so every string field stays non-null.
         */
        fun fromPreferences(): UpdateInfo {
            val builder = UpdateInfo()
            val pref = UpdateManager.getPreferences()
            builder.packageName = pref.getString(prefixKey(packageNameKey), builder.packageName) ?: ""
            builder.body = pref.getString(prefixKey(bodyKey), builder.body) ?: ""
            builder.title = pref.getString(prefixKey(titleKey), builder.title) ?: ""
            builder.url = pref.getString(prefixKey(urlKey), builder.url) ?: ""
            builder.forcibly = pref.getBoolean(prefixKey(forciblyKey), builder.forcibly)
            builder.freq = pref.getInt(prefixKey(freqKey), builder.freq)
            builder.silent = pref.getBoolean(prefixKey(silentKey), builder.silent)
            builder.version = pref.getInt(prefixKey(versionKey), builder.version)
            builder.msgId = pref.getString(prefixKey(msgIdKey), builder.msgId) ?: ""
            builder.okText = pref.getString(prefixKey(okTextKey), builder.okText) ?: ""
            builder.cancelText = pref.getString(prefixKey(cancelTextKey), builder.cancelText) ?: ""
            builder.scene = pref.getInt(prefixKey(sceneKey), builder.scene)
            // showInterval was stored in milliseconds already, so unlike fromMessage no conversion
            // happens here.
            builder.showInterval = pref.getLong(prefixKey(showIntervalKey), builder.showInterval)
            return builder
        }
    }
}
