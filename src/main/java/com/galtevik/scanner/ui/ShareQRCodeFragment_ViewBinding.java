/*
 * Binds ShareQRCodeFragment's views from a source view and releases them again. The constructor
 * looks up six required views by id, stores them in the fragment's fields and routes clicks on the
 * close and next views through debounced listeners to the fragment's onViewClicked. unbind nulls
 * those fields and detaches both listeners, and must be called at most once per binding.
 */
package com.galtevik.scanner.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.galtevik.scanner.R;

public class ShareQRCodeFragment_ViewBinding implements Unbinder {
  private ShareQRCodeFragment target;

  /**
   * Kept so unbind can detach the click listener after the fragment field is cleared.
   */
  private View viewTopMenuClose;

  private View viewNext;

  public ShareQRCodeFragment_ViewBinding(final ShareQRCodeFragment target, View source) {
    this.target = target;

    View view;
    // The description string names the field and method this lookup serves and is used when the
    // required view cannot be found.
    view = Utils.findRequiredView(source, R.id.top_menu_close, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.top_menu_close, "field 'mIvBack'", ImageView.class);
    viewTopMenuClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Both clickable views share one handler, so onViewClicked must tell them apart by the
        // clicked view.
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mTvNext' and method 'onViewClicked'");
    target.mTvNext = Utils.castView(view, R.id.next, "field 'mTvNext'", TextView.class);
    viewNext = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.mIvShareTypeLogo = Utils.findRequiredViewAsType(source, R.id.iv_share_type_logo, "field 'mIvShareTypeLogo'", ImageView.class);
    target.mTvShareTypeTitle = Utils.findRequiredViewAsType(source, R.id.tv_share_title, "field 'mTvShareTypeTitle'", TextView.class);
    target.mAdContainer = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'mAdContainer'", FrameLayout.class);
    target.shareBanner = Utils.findRequiredView(source, R.id.share_banner, "field 'shareBanner'");
  }

  @Override
  public void unbind() {
    ShareQRCodeFragment target = this.target;
    // Clearing target before the fields makes any second unbind fail here instead of touching
    // stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mTvNext = null;
    target.mIvShareTypeLogo = null;
    target.mTvShareTypeTitle = null;
    target.mAdContainer = null;
    target.shareBanner = null;

    // Removing the listeners drops their references to the fragment held by the anonymous classes.
    viewTopMenuClose.setOnClickListener(null);
    viewTopMenuClose = null;
    viewNext.setOnClickListener(null);
    viewNext = null;
  }
}
