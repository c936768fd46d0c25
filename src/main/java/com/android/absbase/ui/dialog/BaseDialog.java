package com.android.absbase.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A title-less dialog whose subclasses build their views in the hooks below, which run in this
 * order when the dialog is first created (at its first show). The views are plain fields, so a
 * subclass may keep its own property of the same name.
 */
public class BaseDialog extends Dialog {
    protected View rootView;
    protected TextView contentView;
    protected TextView titleView;

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) window.setType(windowType());
        onCreate(getContext());
        initView(getContext());
        initViews(getContext());
        setupLayout(getContext());
    }

    public void onCreate(Context context) {
    }

    public void initView(Context context) {
    }

    public void initViews(Context context) {
    }

    public void setupLayout(Context context) {
    }

    protected int windowType() {
        return WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }
}
