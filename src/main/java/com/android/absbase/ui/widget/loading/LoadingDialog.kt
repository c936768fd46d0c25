/*
 * A modal loading dialog that shows a centered 100dp loading view on a transparent, wrap-content
 * window, cannot be cancelled by back or an outside touch, and can close itself after a timeout.
 * The timeout is a delayed message on a main-looper handler. It is armed when the dialog shows, or
 * when setTimeoutMillis is called while it is showing, and it is removed on dismiss. On a timeout
 * the listener therefore gets onTimeout and then onDismiss2.
 */
package com.android.absbase.ui.widget.loading

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.android.absbase.ui.base.BaseDialog
import com.android.absbase.ui.widget.loading.renderer.builder.RendererBuilder
import com.android.absbase.utils.ScreenUtils

class LoadingDialog(context: Context) : BaseDialog(context) {

  private val messageWhat = 1
  private var timeoutMillis = -1L

  var listener: Listener? = null

  /**
   * Only messageWhat messages are handled, and returning true keeps the handler's own
   * handleMessage from running. onTimeout is called before dismiss, so the listener sees the
   * timeout before onDismiss2.
   */
  private val handler = Handler(Looper.getMainLooper(), Handler.Callback { it ->
    if (it != null && it.what == messageWhat) {
      listener?.onTimeout()
      dismiss()
    }
    true
  })

  override fun setupLayout(context: Context) {
    super.setupLayout(context)
    val rootView = RelativeLayout(context)
    setContentView(rootView)

    val loadingView = LoadingView(context)
    val size = ScreenUtils.dpToPx(100F)
    val layoutParams = RelativeLayout.LayoutParams(size, size)
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
    rootView.addView(loadingView, layoutParams)
    loadingView.setLoadingRenderer(RendererBuilder(context).build())

    setCanceledOnTouchOutside(false)
    setCancelable(false)

    super.setOnShowListener {
      listener?.onShow2()
      // Removing before sending keeps at most one pending timeout even if the dialog is shown
      // again; with a timeout of 3000 it closes 3s after the latest show.
      if (isShowing and (timeoutMillis >= 0)) {
        handler.removeMessages(messageWhat)
        handler.sendEmptyMessageDelayed(messageWhat, timeoutMillis)
      }
    }
    super.setOnDismissListener {
      listener?.onDismiss2()
      // Dropping the pending message means a dialog dismissed early never gets a late onTimeout.
      handler.removeMessages(messageWhat)
    }
  }

  // Dismisses the dialog this many milliseconds after it is shown; a negative value disables it.
  fun setTimeoutMillis(timeoutMillis: Long) {
    this.timeoutMillis = timeoutMillis
    // The timer restarts from this call, not from the show: if the dialog has been shown for 2s
    // and the timeout is set to 5000, it closes 5s after this call.
    if (isShowing and (timeoutMillis >= 0)) {
      handler.removeMessages(messageWhat)
      handler.sendEmptyMessageDelayed(messageWhat, timeoutMillis)
    }
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    return super.onTouchEvent(event)
  }

  override fun show() {
    super.show()
    val window = window
    // The window is styled after super.show(); the transparent background and wrap-content size
    // leave only the loading view visible.
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    window?.setGravity(Gravity.CENTER)
    val layoutParams = window?.attributes
    layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
    layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    window?.attributes = layoutParams
  }

  interface Listener {
    // when dialog dismiss
    fun onDismiss2()

    // when dialog show
    fun onShow2()

    // when show time out
    fun onTimeout()

  }
}
