/*
 * Modal offer dialog with try, quit and close actions, icons that pop in one after another, and a
 * countdown of the time left in a 24-hour window. onCreate binds the views, picks the try-button
 * text from ScannerPrefs, starts the animations and the countdown, and logs a show event. The set*
 * methods change texts and visibility afterwards. Every click notifies the listener and then
 * dismisses the dialog, and dismiss stops the countdown.
 */
package com.galtevik.scanner.dialog

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.galtevik.scanner.R
import com.galtevik.scanner.ScannerPrefs
import com.galtevik.scanner.ui.widget.CountDownView
import com.calsario.EventReporter

class RetainDialog(context: Context) : com.android.absbase.ui.dialog.BaseDialog(context), View.OnClickListener {
    /**
     * Optional; while it is null, clicks only dismiss the dialog.
     */
    private var listener: RetainDialogListener? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var tryButton: Button? = null
    private var quitButton: Button? = null
    private var closeView: ImageView? = null
    private var premiumIcon1: ImageView? = null
    private var premiumIcon2: ImageView? = null
    private var premiumIcon3: ImageView? = null
    private var premiumIcon4: ImageView? = null
    private var countDownView: CountDownView? = null
    private var timeCountTipView: TextView? = null

    fun setListener(dialogListener: RetainDialogListener?) {
        listener = dialogListener
    }

    override fun onCreate(context: Context) {
        super.onCreate(context)
        setContentView(R.layout.dialog_retain)
        titleView = findViewById(R.id.tv_retain_title)
        descriptionView = findViewById(R.id.tv_retain_description)
        premiumIcon1 = findViewById(R.id.iv_premium_dialog_01)
        premiumIcon2 = findViewById(R.id.iv_premium_dialog_02)
        premiumIcon3 = findViewById(R.id.iv_premium_dialog_03)
        premiumIcon4 = findViewById(R.id.iv_premium_dialog_04)
        tryButton = findViewById(R.id.btn_try_for_free)
        closeView = findViewById(R.id.iv_close)
        // A style of 1 selects one string; any other value selects the other. setTryButtonText
        // called later overrides either one.
        when (ScannerPrefs.getFirstContentStyle()) {
            1 -> tryButton?.text = context.getString(R.string.gp_retain_try_for_free)
            else -> tryButton?.text = context.getString(R.string.gp_retain_try_for_free_test)
        }
        quitButton = findViewById(R.id.btn_quit)
        tryButton?.setOnClickListener(this)
        quitButton?.setOnClickListener(this)
        closeView?.setOnClickListener(this)
        // The dialog cannot be cancelled with the back key or by touching outside it, so it closes
        // only through the three click targets, each of which calls the listener first.
        setCancelable(false)
        startIconAnimations()
        setupCountDown()
        // The logged style comes from getFirstStyle, not from getFirstContentStyle, which chose
        // the button text above.
        EventReporter.logEvent("iab_rt_show", "style", ScannerPrefs.getFirstStyle().toString())
    }

    private fun setupCountDown() {
        timeCountTipView = findViewById(R.id.time_count_tip)
        countDownView = findViewById(R.id.countDownView)
        // time left of the 24 hours counted from ScannerPrefs.lastSessionTime
        val lastSessionDuration = 24 * 3600 * 1000L - (System.currentTimeMillis() -
                ScannerPrefs.lastSessionTime)
        // Example: if lastSessionTime was 20 hours ago, 14,400,000 ms remain and the timer starts
        // with that value. If it was 25 hours ago, the value is negative, and only the tip text is
        // hidden.
        if (lastSessionDuration > 0) {
            timeCountTipView?.visibility = View.VISIBLE
            countDownView?.createTimer(lastSessionDuration)
            countDownView?.start()
        } else {
            timeCountTipView?.visibility = View.GONE
        }
    }

    /**
     * The three property holders are shared by four animators. Each runs for 500 ms, and the start
     * delays of 0, 500, 1000 and 1500 ms make the icons appear in turn, the last finishing at 2000
     * ms. The scale overshoots to 1.1 before settling at 1.
     */
    private fun startIconAnimations() {
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0f, 1f)
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.1f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.1f, 1f)
        val animatorIcon1 = ObjectAnimator.ofPropertyValuesHolder(premiumIcon1, alpha, scaleX, scaleY)
        animatorIcon1.setDuration(500).start()
        val animatorIcon2 = ObjectAnimator.ofPropertyValuesHolder(premiumIcon2, alpha, scaleX, scaleY).setDuration(500)
        animatorIcon2.startDelay = 500
        animatorIcon2.start()
        val animatorIcon3 = ObjectAnimator.ofPropertyValuesHolder(premiumIcon3, alpha, scaleX, scaleY).setDuration(500)
        animatorIcon3.startDelay = 1000
        animatorIcon3.start()
        val animatorIcon4 = ObjectAnimator.ofPropertyValuesHolder(premiumIcon4, alpha, scaleX, scaleY).setDuration(500)
        animatorIcon4.startDelay = 1500
        animatorIcon4.start()
    }

    /**
     * A null title keeps the current text but still applies the visibility. The same holds for the
     * three setters below. If onCreate has not run yet, the view is null and the call does
     * nothing.
     */
    fun setTitle(title: String?, visibility: Int) {
        if (title != null) {
            titleView?.text = title
        }
        titleView?.visibility = visibility
    }

    fun setDescription(description: String?, visibility: Int) {
        if (description != null) {
            descriptionView?.text = description
        }
        descriptionView?.visibility = visibility
    }

    fun setTryButtonText(text: String?, visibility: Int) {
        if (text != null) {
            tryButton?.text = text
        }
        tryButton?.visibility = visibility
    }

    fun setQuitButtonText(text: String?, visibility: Int) {
        if (text != null) {
            quitButton?.text = text
        }
        quitButton?.visibility = visibility
    }

    /**
     * The close icon behaves exactly like quit. The listener is always called before dismiss, so
     * it runs while the dialog is still showing.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_quit -> {
                listener?.onQuit()
                dismiss()
            }
            R.id.btn_try_for_free -> {
                listener?.onTryForFree()
                dismiss()
            }
            R.id.iv_close -> {
                listener?.onQuit()
                dismiss()
            }
        }
    }

    /**
     * Showing is skipped only when the context is an Activity that is finishing; any other context
     * shows normally.
     */
    override fun show() {
        val activity = context as? Activity
        if (activity?.isFinishing == true) {
            return
        }
        super.show()
    }

    /**
     * Every click path ends here, so the countdown is stopped whichever way the dialog closes.
     */
    override fun dismiss() {
        countDownView?.stop()
        super.dismiss()
    }

    interface RetainDialogListener {
        fun onTryForFree()
        fun onQuit()
    }
}
