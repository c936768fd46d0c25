/*
 * Inflates a row layout once and stores itself as the root view's tag, so that when a recycled row
 * is handed back, obtain returns the same holder instead of inflating again.
 */
package com.galtevik.scanner.function.encode.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder
{
    private final SparseArray<View> views = new SparseArray<>();

    private View rootView;

    public ViewHolder(Context context, ViewGroup parent, int layoutId, int position)
    {
        // Passing false for attachToRoot uses the parent only for layout parameters; the adapter
        // returns the view and the list adds it.
        rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        rootView.setTag(this);
    }

    public static ViewHolder obtain(View view, Context context, ViewGroup parent, int layoutId, int position)
    {
        if (view == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        }
        // Expects a recycled view that this class created, since any other tag fails the cast.
        return (ViewHolder) view.getTag();
    }

    public View getRootView()
    {
        return rootView;
    }
}
