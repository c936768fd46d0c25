/*
 * A ConstraintLayout base for purchase screens that holds the page configuration, a view model,
 * the list of product offers and the offer currently selected. The pageInfo and viewModel fields
 * start unset. Their getters throw until the setters have been called, so a subclass has to assign
 * both before it reads them. SKU state values run from 0 (unknown) to 3 (update).
 */
package com.android.billing.compat2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.billing.compat2.PayPageInfo;
import com.android.billing.compat2.PayViewModel;
import com.android.billing.compat2.ProductOffer;

import java.util.ArrayList;
import java.util.List;

import unnamed.Intrinsics;

public class BasePayView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Stays null until setPageInfo is called, and getPageInfo throws while it is null.
     */
    public PayPageInfo pageInfo;
    public PayViewModel viewModel;

    public BasePayView(Context context, AttributeSet attrs) {
        // This two-argument form passes defStyleAttr 0, so every construction path goes through
        // the three-argument constructor.
        this(context, attrs, 0);
    }

    public interface OnActionListener {
    }

    /**
     * These three instance fields hold 3, 2 and 1, and the getters below return them. The unknown
     * state has no field.
     */
    public final int SKU_STATE_UPDATE = 3;
    public final int SKU_STATE_RENEW = 2;
    public final int SKU_STATE_PURCHASED = 1;
    /**
     * Starts as an empty ArrayList. The setter rejects null, so this value is never null after
     * construction.
     */
    public List<ProductOffer> offers;
    /**
     * Null means that no offer is selected. The setter accepts null to clear the selection.
     */
    public ProductOffer currentSelectProductOffer;

    public final void onClick(View view) {
    }

    public final BasePayView.OnActionListener getOnActionListener() {
        // No listener is ever stored, so reading it always reports an uninitialized property.
        Intrinsics.throwUninitializedPropertyAccessException("onActionListener");
        throw null;
    }

    public final void setOnActionListener(BasePayView.OnActionListener listener) {
        Intrinsics.checkNotNullParameter(listener, "<set-?>");
    }

    /**
     * Returns the constant 0 directly, because no field backs the unknown state.
     */
    public final int getSKU_STATE_UNKNOWN() {
        return 0;
    }

    public final int getSKU_STATE_UPDATE() {
        return this.SKU_STATE_UPDATE;
    }

    public final int getSKU_STATE_RENEW() {
        return this.SKU_STATE_RENEW;
    }

    public final int getSKU_STATE_PURCHASED() {
        return this.SKU_STATE_PURCHASED;
    }

    public final List<ProductOffer> getOffers() {
        return this.offers;
    }

    public final void setOffers(List<ProductOffer> offers) {
        Intrinsics.checkNotNullParameter(offers, "<set-?>");
        this.offers = offers;
    }

    /**
     * Throws instead of returning null, so callers can rely on a non-null result once the value
     * has been set.
     */
    public final PayPageInfo getPageInfo() {
        PayPageInfo info = this.pageInfo;
        if (info == null) {
            Intrinsics.throwUninitializedPropertyAccessException("pageInfo");
            throw null;
        }
        return info;
    }

    public final void setPageInfo(PayPageInfo pageInfo) {
        Intrinsics.checkNotNullParameter(pageInfo, "<set-?>");
        this.pageInfo = pageInfo;
    }

    public final PayViewModel getViewModel() {
        PayViewModel model = this.viewModel;
        if (model == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
            throw null;
        }
        return model;
    }

    public final void setViewModel(PayViewModel viewModel) {
        Intrinsics.checkNotNullParameter(viewModel, "<set-?>");
        this.viewModel = viewModel;
    }

    public final ProductOffer getCurrentSelectProductOffer() {
        return this.currentSelectProductOffer;
    }

    public final void setCurrentSelectProductOffer(ProductOffer offer) {
        this.currentSelectProductOffer = offer;
    }

    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    public BasePayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both constructors arrive here, so offers is initialised on every path.
        this.offers = (List) (new ArrayList());
    }
}
