/*
 * Builds a two-button prompt that cannot be cancelled. Its title, message and button texts come
 * from string extras on an intent, each falling back to a default string resource, and an int
 * extra gives the intent flags. create reads the intent once. buildDialog then shows the dialog
 * with one listener for both buttons, which tells them apart by the button value it receives.
 */
package com.android.permissions.compat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.galtevik.scanner.R

/**
 * The "open the app settings" prompt that AppSettingsDialogHolderActivity shows: its texts and the
 * flags for the settings screen come from the holder's intent, else the default strings.
 */
internal class AppSettingsDialog private constructor(
    private val title: String,
    private val message: String,
    private val okText: String,
    private val cancelText: String,
    val intentFlags: Int
) {

    /** Shows the prompt; both buttons report to [listener]. */
    fun buildDialog(activity: Activity, listener: DialogInterface.OnClickListener): AlertDialog =
        AlertDialog.Builder(activity)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(okText, listener)
            .setNegativeButton(cancelText, listener)
            .show()

    companion object {
        // Keys of the intent extras that create reads; callers put them on the intent that reaches
        // the holder activity.
        const val EXTRA_TITLE = "extra_app_settings_title"
        const val EXTRA_MESSAGE = "extra_app_settings_message"
        const val EXTRA_OK_TEXT = "extra_app_settings_ok"
        const val EXTRA_CANCEL_TEXT = "extra_app_settings_cancel"
        const val EXTRA_INTENT_FLAGS = "extra_app_settings_flags"

        fun create(intent: Intent, activity: Activity): AppSettingsDialog {
            // Only a missing extra falls back to the resource string; any string that is present,
            // even an empty one, is used as is.
            fun text(key: String, defaultId: Int) = intent.getStringExtra(key) ?: activity.getString(defaultId)
            // intentFlags is 0, adding no flags, when its extra is absent.
            return AppSettingsDialog(
                text(EXTRA_TITLE, R.string.jump_setting_dialog_default_title),
                text(EXTRA_MESSAGE, R.string.jump_setting_dialog_default_content),
                text(EXTRA_OK_TEXT, R.string.jump_setting_dialog_default_ok_text),
                text(EXTRA_CANCEL_TEXT, R.string.jump_setting_dialog_default_cancel_text),
                intent.getIntExtra(EXTRA_INTENT_FLAGS, 0)
            )
        }
    }
}
