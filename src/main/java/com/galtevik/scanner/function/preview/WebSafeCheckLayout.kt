/*
 * Labels a link by its URL scheme alone, with matching text and colour. It passes the resulting
 * type code to an optional listener.
 */
package com.galtevik.scanner.function.preview

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.TextView
import com.android.absbase.utils.DimenUtils
import com.galtevik.scanner.R

/**
 * The safety mark of a URL row: setUri checks the link on the device (https is encrypted, http
 * is not, anything else is unchecked), shows the outcome and reports it to the check listener,
 * which keeps it; setType shows a kept outcome again.
 */
class WebSafeCheckLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs) {

    private var onCheck: ((Int) -> Unit)? = null

    fun setOnCheckListener(listener: (Int) -> Unit) {
        onCheck = listener
    }

    fun setUri(uri: String?) {
        val type = when (Uri.parse(uri ?: "").scheme?.lowercase()) {
            "https" -> TYPE_SAFE
            "http" -> TYPE_RISKY
            else -> TYPE_UNKNOWN
        }
        setType(type)
        // The listener fires after the label is set, and only from setUri, so setType redraws
        // without reporting again.
        onCheck?.invoke(type)
    }

    fun setType(type: Int) {
        val (text, color) = when (type) {
            TYPE_SAFE -> R.string.web_safe_check_safe to R.color.web_safe_check_safe
            TYPE_RISKY -> R.string.web_safe_check_risky to R.color.web_safe_check_risky
            else -> R.string.web_safe_check_unknown to R.color.web_safe_check_unknown
        }
        setText(text)
        setTextColor(DimenUtils.getColor(color))
    }

    companion object {
        const val TYPE_SAFE = 0
        const val TYPE_RISKY = 1
        const val TYPE_UNKNOWN = 2
    }
}
