/*
 * Turns a filled ad into something shown. Presenter.show dispatches on the ad's type: an AdGate
 * gets a runnable calling its proceed() through runWhenReady, a Dismissible proceeds at once, and
 * anything else is refused. createIntent packs only the unit id, so the receiver looks the ad up
 * again by that id.
 */
package com.Z.core.config

import android.content.Context
import android.content.Intent
import com.Z.core.config.view.AdGate
import com.Z.core.config.view.BaseAdLoader
import com.Z.core.config.view.Dismissible

/**
 * Shows a filled ad: full-screen ones through Presenter, inline ones through the Intent that the
 * ad view holder (com.android.absbase.ui.view.AdViewHolder) binds.
 */
object ResultPresenter {
    const val EXTRA_UNIT_ID = "key_unit_id"

    class Presenter {
        private var option = false

        fun setOption(option: Boolean): Presenter {
            this.option = option
            return this
        }

        /** Shows a full-screen ad (when the app is in front); false for anything else. */
        fun show(context: Context, ad: Any?): Boolean {
            when (ad) {
                is AdGate -> ad.runWhenReady(context, Runnable { ad.proceed() })
                is Dismissible -> ad.proceed()
                else -> return false
            }
            // True means the show was dispatched, not that the ad appeared.
            return true
        }
    }

    /** Null without an ad; else the Intent naming the ad's id in AdManager. */
    fun createIntent(unitId: String?, ad: BaseAdLoader?): Intent? {
        if (ad == null) return null
        return Intent().putExtra(EXTRA_UNIT_ID, unitId)
    }
}
