/*
 * A BasePayView subclass that also holds a list of price button groups. The list starts empty and
 * can only be replaced with a non-null list.
 */
package com.android.billing.compat2.ui;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;

import unnamed.Intrinsics;

public class BaseSkuPayView extends BasePayView {
    public ArrayList<Object> priceButtonGroups;

    public BaseSkuPayView(Context context, AttributeSet attrs) {
        // Passes defStyle 0, so the list is created on this path too.
        this(context, attrs, 0);
    }

    public BaseSkuPayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.priceButtonGroups = new ArrayList();
    }

    public final ArrayList<Object> getPriceButtonGroups() {
        return this.priceButtonGroups;
    }

    public final void setPriceButtonGroups(ArrayList<Object> groups) {
        // Rejects null, so getPriceButtonGroups always returns a list.
        Intrinsics.checkNotNullParameter(groups, "<set-?>");
        this.priceButtonGroups = groups;
    }

    public final void setFreeSwitch(boolean enabled) {
    }
}
