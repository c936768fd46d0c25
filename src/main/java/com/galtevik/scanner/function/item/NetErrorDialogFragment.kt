/*
 * Shows a full-screen, dimmed network-error dialog that closes from its close button and runs a
 * caller's callback on each dismissal. show() finds any instance already under the tag in the
 * parent's child fragment manager, so there is at most one, and gives it the newest callback.
 */
package com.galtevik.scanner.function.item

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.galtevik.scanner.R
import com.galtevik.scanner.utils.WindowUtils

class NetErrorDialogFragment : DialogFragment() {


    companion object {
        private val TAG = NetErrorDialogFragment::class.java.name
        fun show(parentFragment: Fragment,dismissCallback: (() -> Unit)) {
            parentFragment.childFragmentManager.run {
                // Once state is saved, show() would throw, so the call returns and the callback is
                // never set.
                if (isStateSaved) return
                val df = findFragmentByTag(TAG)
                // An instance already under the tag is reused, and its callback is replaced.
                val dialog = (df as? NetErrorDialogFragment) ?: NetErrorDialogFragment()
                dialog.setDismissListener(dismissCallback)
                if (!dialog.isAdded) dialog.show(this, TAG)
            }

        }
    }

    private var dismissListener: (()->Unit)? = null

    override fun onStart() {
        super.onStart()
        // Done in onStart because the dialog's window exists by then; FLAG_DIM_BEHIND is what
        // makes dimAmount take effect.
        dialog?.window?.run {
            WindowUtils.setupWindow(this)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setWindowAnimations(R.style.NetErrorDialogStyle) //添加动画
            val attributes = attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            attributes.dimAmount = 0.6f // 背景透明度
            attributes.flags = attributes.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            this.attributes = attributes
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_net_err,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps no longer dismiss it, but back still cancels it, which also reaches
        // onDismiss.
        dialog?.setCanceledOnTouchOutside(false)
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
    }

    fun setDismissListener(listener: (()->Unit)) {
        dismissListener = listener
    }
}
