/*
 * A WebView subclass that adds no behavior; its JvmOverloads constructors default to the platform
 * webViewStyle attribute.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ItemBuyWebView @JvmOverloads constructor(context: Context?,
                      attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.webViewStyle) : WebView(context, attrs, defStyleAttr)  {

}
