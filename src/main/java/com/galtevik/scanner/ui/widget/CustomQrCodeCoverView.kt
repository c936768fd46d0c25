/*
 * Shows one of three stacked layouts, default, download or progress, chosen by the mode property,
 * and passes clicks on the default layout to an optional listener. Setting mode rewrites the
 * visibility of all three layouts at once, so exactly one of them shows for each known mode.
 */
package com.galtevik.scanner.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.galtevik.scanner.R

/**
 * Function: 自定义控件-自定义二维码封面
 */

class CustomQrCodeCoverView : RelativeLayout, View.OnClickListener {

    private var rootView: View? = null

    private var defaultLayout: RelativeLayout? = null

    private var downloadLayout: RelativeLayout? = null

    private var progressLayout: RelativeLayout? = null

    private var progressBar: ProgressBar? = null

    /**
     * Mode values the setter understands; any other value leaves the visibility as it was.
     */
    private val modeDefault = 0
    private val modeDownload = 1
    private val modeProgress = 2

    var mode = modeDefault
        set(value) {
            field = value
            updateVisibility(value)
        }
    var start = 10
    var second = 30

    var mDefaultClickListener: OnDefaultClickListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    init {
        rootView = inflate(context, R.layout.custom_qrcode_cover_layout, this)
        defaultLayout = rootView?.findViewById(R.id.rl_qrcode_select_default)
        downloadLayout = rootView?.findViewById(R.id.rl_qrcode_select_download)
        progressLayout = rootView?.findViewById(R.id.rl_qrcode_select_progress_bar)
        progressBar = rootView?.findViewById(R.id.qrcode_select_progress_bar)

        // Progress values for this bar range from 0 to 100.
        progressBar?.max = 100

        // All three layouts take clicks, but onClick passes only the default one on.
        defaultLayout?.setOnClickListener(this)
        downloadLayout?.setOnClickListener(this)
        progressLayout?.setOnClickListener(this)
    }

    /**
     * Shows the default layout after inflation without changing the mode field.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateVisibility(modeDefault)
    }

    private fun updateVisibility(targetMode: Int) {
        when {
            targetMode == modeDefault -> {
                defaultLayout?.visibility = View.VISIBLE
                downloadLayout?.visibility = View.GONE
                progressLayout?.visibility = View.GONE
            }
            targetMode == modeDownload -> {
                defaultLayout?.visibility = View.GONE
                downloadLayout?.visibility = View.VISIBLE
                progressLayout?.visibility = View.GONE
            }
            targetMode == modeProgress -> {
                defaultLayout?.visibility = View.GONE
                downloadLayout?.visibility = View.GONE
                progressLayout?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Dispatches by view id; clicks on the download and progress layouts are taken with no action.
     */
    override fun onClick(view: View) {
        view.run {
            when (id) {
                R.id.rl_qrcode_select_default -> mDefaultClickListener?.onDefaultClick()
                else -> {

                }
            }
        }
    }

    interface OnDefaultClickListener {
        fun onDefaultClick()
    }
}
