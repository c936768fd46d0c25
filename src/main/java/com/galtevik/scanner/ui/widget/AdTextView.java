/*
 * Text view that, while its show flag is set (the default), paints a fixed bitmap decoded from
 * resources near its top-right corner after the normal text drawing; setShow changes the flag and
 * requests a redraw so the change appears at the next draw.
 */
package com.galtevik.scanner.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galtevik.scanner.R;

import kotlin.jvm.internal.Intrinsics;

public final class AdTextView extends AppCompatTextView {
    public boolean show;
    public final Bitmap adIcon;
    public final Paint paint;

    public AdTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        this.show = true;
        adIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_system_ad_2);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        paint = new Paint(1);
    }

    public final boolean getShow() {
        return this.show;
    }

    @Override
    @SuppressLint("DrawAllocation")
    public final void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
        if (this.show) {
            // The icon's left edge sits at 14/15 of the width and its top edge above the view: for
            // a 300 by 60 view, x = 280 and y = -4 - 10 = -14.
            float width = ((float) getWidth()) * 0.93333334f;
            float height = (((float) getHeight()) * -0.06666667f) - 10.0f;
            canvas.drawBitmap(adIcon, width, height, paint);
        }
    }

    public final void setShow(boolean show) {
        this.show = show;
        invalidate();
    }
}
