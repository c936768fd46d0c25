package com.galtevik.scanner.function.history;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every RecyclerView item the same spacing on all four sides, regardless of its position,
 * the span count or the orientation.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private Context context;
    private int spacing;
    private int spanCount;
    private int orientation;

    public SpacingItemDecoration(Context context, int spacing, int spanCount, int orientation) {
        this.context = context;
        this.spacing = spacing;
        this.spanCount = spanCount;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        parent.getChildAdapterPosition(view);
        // Neighboring items each add their own spacing, so the gap between two items is twice the
        // spacing, while the gap at the list's outer edges is the spacing once.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
