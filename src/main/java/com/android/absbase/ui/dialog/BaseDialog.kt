package com.android.absbase.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

/**
 * A title-less dialog whose subclasses build their views in the hooks below, which run in this
 * order when the dialog is first created (at its first show).
 */
open class BaseDialog(context: Context) : Dialog(context) {
    lateinit var rootView: View
    lateinit var contentView: TextView
    lateinit var titleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setType(windowType())
        onCreate(context)
        initView(context)
        initViews(context)
        setupLayout(context)
    }

    open fun onCreate(context: Context) {}
    open fun initView(context: Context) {}
    open fun initViews(context: Context) {}
    open fun setupLayout(context: Context) {}

    protected open fun windowType(): Int = WindowManager.LayoutParams.TYPE_APPLICATION

    fun setTitle(title: String) {
        titleView.text = title
    }

    fun setContent(content: String) {
        contentView.text = content
    }
}
