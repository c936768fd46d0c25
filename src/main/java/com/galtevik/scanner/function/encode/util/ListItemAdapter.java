/*
 * Serves as a generic ListView adapter over a replaceable list. getView reuses or inflates a row
 * through ViewHolder.obtain, and subclasses fill the row in bindView. setItems swaps the list and
 * calls notifyDataSetChanged so the view redraws.
 */
package com.galtevik.scanner.function.encode.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ListItemAdapter<T> extends BaseAdapter
{

    protected List<T> items;

    protected LayoutInflater inflater;
    protected Context context;
    protected int layoutResId;

    public ListItemAdapter(Context context, List<T> items, int layoutResId)
    {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    public void setItems(List<T> items)
    {
        this.items = items;
        notifyDataSetChanged();

    }

    @Override
    public int getCount()
    {
        // A null list reports zero rows, so the view never calls getItem or getView, which index
        // the list directly.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is just the position, so an id follows whatever item currently sits at that
        // index.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = ViewHolder.obtain(convertView, context, parent, layoutResId, position);
        bindView(vh, items.get(position));
        return vh.getRootView();
    }

    protected abstract void bindView(ViewHolder holder, T item);
}
