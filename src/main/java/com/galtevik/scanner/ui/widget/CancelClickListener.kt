/*
 * Hides, rather than dismisses, the given dialog on each click of the view.
 */
package com.galtevik.scanner.ui.widget

import android.view.View
import androidx.appcompat.app.AlertDialog

class CancelClickListener(private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.hide()
    }
}
