/*
 * Wraps a material bottom sheet dialog so that a caller-supplied sheet callback is attached at
 * creation, and so that touches landing above the collapsed sheet go to the host activity instead
 * of the dialog. setBottomSheetCallback must run before onCreate, because the callback is only
 * handed to the behavior there. The activity is held weakly. interceptTouch carries the routing
 * decision made on ACTION_DOWN through the rest of the gesture.
 */
package com.galtevik.scanner.function.item

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galtevik.scanner.R
import java.lang.ref.WeakReference

class ItemBottomSheetDialog(context: Context, activity: Activity?) : BottomSheetDialog(context) {
    private var bottomSheetCallback: BottomSheetBehavior.BottomSheetCallback? = null
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * Decided on each ACTION_DOWN and reused for later events of that gesture; it is also cleared
     * once the activity stops consuming events.
     */
    private var interceptTouch = false
    private val activityRef = WeakReference(activity)

    fun setBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback?) {
        bottomSheetCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        if (null != window) {
            val bottomSheet = window.findViewById<View>(R.id.design_bottom_sheet)
            behavior = BottomSheetBehavior.from(bottomSheet)
            // Only the callback stored before onCreate is attached, so a later
            // setBottomSheetCallback call never reaches the behavior.
            behavior?.setBottomSheetCallback(bottomSheetCallback)
            window.findViewById<View>(R.id.coordinator)?.fitsSystemWindows = false
            window.findViewById<View>(R.id.container)?.fitsSystemWindows = false
        }
    }

    // While the sheet is collapsed, touches above it are handed to the host activity.
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val window = window
        var displayHeight = 0
        if (null != window) {
            val metrics = DisplayMetrics()
            window.windowManager.defaultDisplay.getRealMetrics(metrics)
            displayHeight = metrics.heightPixels
        }
        val behaviorPeekHeight = behavior?.peekHeight ?: 0
        val touchY = ev.rawY
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Example: with display height 2000, peek height 600 and margin 40, a down event with
            // rawY below 1440 on a collapsed sheet is routed to the activity.
            interceptTouch = behavior?.state == BottomSheetBehavior.STATE_COLLAPSED &&
                    touchY < displayHeight - behaviorPeekHeight +
                    context.resources.getDimensionPixelSize(R.dimen.item_result_content_margin_top)
        }
        return if (interceptTouch) {
            // If the activity is gone or does not consume the event, routing stops for the rest of
            // the gesture, but this event is still reported as consumed.
            interceptTouch = activityRef.get()?.onTouchEvent(ev) ?: false
            true
        } else {
            super.dispatchTouchEvent(ev)
        }
    }
}
