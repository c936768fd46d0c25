/*
 * Image view whose measured height follows its drawable's proportions at the width the parent
 * offers, falling back to normal measuring when no drawable is set.
 */
package com.galtevik.scanner.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public final class FitWidthImageView extends AppCompatImageView {
	public FitWidthImageView(Context context) {
		super(context);
	}

	public FitWidthImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			// Keep the drawable's aspect ratio at the measured width
			float scaleFactor = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
			// Only the size of the spec is used, whatever its mode.
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Height is rounded up, so a 200 by 100 drawable at width 301 measures 301 by 151.
			setMeasuredDimension(width, (int) ((float) Math.ceil((double) (width * scaleFactor))));
		} else {
			// Without a drawable there is no ratio to apply, so the standard measurement is used.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
