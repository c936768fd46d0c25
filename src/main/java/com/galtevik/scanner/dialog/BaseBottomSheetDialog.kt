/*
 * Base class for bottom-sheet dialogs. In onStart it sizes the sheet, sets its peek height,
 * outside-touch cancelling and background dimming, each from a hook a subclass can override.
 * Subclasses must implement isCancelableOnTouchOutside; the other hooks have defaults.
 */
package com.galtevik.scanner.dialog

import android.view.Gravity
import android.view.View
import android.view.WindowManager
import com.android.absbase.utils.ScreenUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galtevik.scanner.R
import com.galtevik.scanner.utils.WindowUtils

abstract class BaseBottomSheetDialog : com.google.android.material.bottomsheet.BottomSheetDialogFragment() {
    /**
     * The window work follows super.onStart(), which shows the dialog, so the window and the
     * design_bottom_sheet view can be found. It runs on every start, so the settings are applied
     * again each time.
     */
    override fun onStart() {
        super.onStart()

        val dialog = dialog
        (dialog?.window)?.apply {
            WindowUtils.adjustWindow(this)
            val height = getSheetHeight()
            dialog?.setCanceledOnTouchOutside(isCancelableOnTouchOutside())
            setGravity(Gravity.BOTTOM)
            val bottomSheet = findViewById<View>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from(bottomSheet)
            // With hiding disabled, a downward swipe stops at the peek height and cannot hide the
            // sheet.
            behavior.isHideable = false
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = height
            bottomSheet.layoutParams = layoutParams
            bottomSheet.setBackgroundResource(R.color.transparent)
            behavior.peekHeight = getPeekHeight()

            val windowParams = attributes
            windowParams.dimAmount = getDimAmount()  // 设置阴影
            windowParams.flags = windowParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            attributes = windowParams
        }
    }

    /**
     * Example: on a 2000 px tall screen the sheet is 1600 px and the peek height is 800 px.
     */
    open fun getSheetHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.80).toInt()
    }

    open fun getPeekHeight(): Int {
        return (ScreenUtils.getScreenHeight() * 0.40).toInt()
    }

    abstract fun isCancelableOnTouchOutside(): Boolean

    /**
     * The default of 0 means no visible dimming even though FLAG_DIM_BEHIND is set; a subclass
     * returns a larger value to darken the content behind.
     */
    open fun getDimAmount(): Float {
        return 0F
    }

    private var cache:HashMap<Any,Any>? = null
    open fun clearCache(){
        cache?.clear()
    }

    /**
     * clearCache is called each time the view is destroyed, so a subclass that overrides it gets a
     * per-view cleanup hook.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

}
