/*
 * Event sink from a single network loader to its request; AdRequest implements it and translates
 * these calls into AdListener2 events.
 */
package com.Z.core.config.view

/**
 * What a BaseAdLoader reports to its listener. The names are not the events: callback = loaded,
 * setText = error, setTextColor = rewarded, onClick = requested, onClose = clicked, onHide = shown,
 * onShow = closed.
 */
interface AdCallback {
    fun callback(loader: BaseAdLoader)

    fun setText(errorMsg: String)

    fun setTextColor(type: String, value: Int)

    fun onClick()

    fun onClose()

    fun onHide()

    fun onShow()
}
