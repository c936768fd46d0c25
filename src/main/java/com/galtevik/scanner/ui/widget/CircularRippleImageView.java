/*
 * Image view with ripple behaviour that clips everything it dispatches to a circle.
 */
package com.galtevik.scanner.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.absbase.ui.widget.RippleImageView;

public final class CircularRippleImageView extends RippleImageView {
	public CircularRippleImageView(Context context) {
		super(context);
	}

	public CircularRippleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Clips the drawing to a circle centered in the view.
	 *
	 * @param canvas The canvas to draw itself
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		Path drawPath = new Path();
		float halfWidth = getWidth() / 2.0F;
		float halfHeight = getHeight() / 2.0F;
		// Radius is the smaller half-dimension, so a 100 by 60 view gets centre (50, 30) and
		// radius 30, touching the top and bottom edges.
		drawPath.addCircle(halfWidth, halfHeight, halfWidth < halfHeight ? halfWidth : halfHeight, Path.Direction.CW);
		if (canvas != null) {
			// Clip is set before super.dispatchDraw so children are drawn inside the circle; with
			// a null canvas clipping is skipped but dispatch still runs.
			canvas.clipPath(drawPath);
		}
		super.dispatchDraw(canvas);
	}
}
