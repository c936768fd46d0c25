/*
 * Text view that paints a filled circle over its text when showDot is true, using a size converted
 * from 3dp and a red default colour.
 */
package com.galtevik.scanner.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.absbase.utils.ScreenUtils;

/**
 * Text view that draws a small dot near its top right corner.
 */
public final class DotTextView extends AppCompatTextView {

	private float dotSize = ScreenUtils.dpToPx(3f);
	private int dotColor = Color.parseColor("#E94040");
	/**
	 * Built once in the constructor with anti-aliasing and coloured from dotColor.
	 */
	private final Paint dotPaint;

	private boolean showDot = true;

	public float getDotSize() {
		return dotSize;
	}

	public void setDotSize(float dotSize) {
		this.dotSize = dotSize;
	}

	public int getDotColor() {
		return dotColor;
	}

	public void setDotColor(int dotColor) {
		this.dotColor = dotColor;
	}

	public boolean getShowDot() {
		return showDot;
	}

	public void setShowDot(boolean showDot) {
		this.showDot = showDot;
		// Invalidation triggers a redraw so the change in visibility shows immediately.
		invalidate();
	}

	public DotTextView(Context context) {
		this(context, null);
	}

	public DotTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// dotColor's initializer ran before this body, so the default colour applies.
		paint.setColor(dotColor);
		dotPaint = paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		// Text is drawn before the dot so the dot overlays it.
		super.onDraw(canvas);
		if (showDot) {
			// For width 90, height 60 and dotSize 3 the centre works out to (84, 13), radius 3.
			canvas.drawCircle(getWidth() * 0.96666664F - dotSize, getHeight() * 0.16666667F + dotSize, dotSize, dotPaint);
		}
	}
}
