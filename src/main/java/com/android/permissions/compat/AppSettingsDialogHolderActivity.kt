/*
 * Hosts the app-settings dialog in its own activity and turns the user's choice into an activity
 * result. onCreate builds the dialog from the launching intent. The positive button opens this
 * app's system details screen and waits for it to return, while the negative button finishes at
 * once. When the settings screen returns, the result set here prefers the code recorded at the
 * click.
 */
package com.android.permissions.compat

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

internal class AppSettingsDialogHolderActivity : AppCompatActivity(), DialogInterface.OnClickListener {

    companion object {
        private const val REQUEST_SETTINGS = 7534
    }

    private var intentFlags: Int = 0
    private var dialog: AlertDialog? = null
    /**
     * This stays null until a button is clicked. After the positive button it holds RESULT_OK, so
     * a return from settings reports OK whatever code that screen sends.
     */
    private var resultCode: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Create a new dialog
        val dialogBuilder = AppSettingsDialog.create(intent, this)
        intentFlags = dialogBuilder.intentFlags
        dialog = dialogBuilder.buildDialog(this, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing here keeps a dialog that is still showing from outliving its activity's
        // window.
        dialog?.let { if (it.isShowing) it.dismiss() }
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                resultCode = Activity.RESULT_OK
                val appSettingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.fromParts("package", packageName, null))
                // These flags were copied from the dialog builder in onCreate.
                appSettingsIntent.addFlags(intentFlags)
                startActivityForResult(appSettingsIntent, REQUEST_SETTINGS)
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                resultCode = Activity.RESULT_CANCELED
                // Finishing without setResult leaves the activity's default canceled result.
                finish()
            }

            else -> throw IllegalStateException("Unknown button type: $which")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setResult(this.resultCode?: resultCode, data)
        finish()
    }
}
