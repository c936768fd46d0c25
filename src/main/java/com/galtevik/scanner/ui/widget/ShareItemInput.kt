/*
 * Wraps one EditText in a frame, so the create form reads and sets its text as a String and
 * listens to the box's focus changes.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout

/** A field of the create form: one text box (hint from android:hint) whose text is a String. */
class ShareItemInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private val editText = EditText(context)

    init {
        context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.hint)).apply {
            // Index 0 is android:hint, the only attribute requested; the TypedArray is recycled
            // after reading.
            editText.hint = getText(0)
        }.recycle()
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Never null; an empty box gives an empty string.
     */
    fun getText(): String = editText.text.toString()

    fun setText(text: CharSequence?) = editText.setText(text)

    fun setSelection(index: Int) = editText.setSelection(index)

    override fun setOnFocusChangeListener(listener: OnFocusChangeListener?) =
        editText.setOnFocusChangeListener(listener)
}
