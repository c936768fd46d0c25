/*
 * Constraint layout that frames its content view with a ring of light bitmaps, scales a start view
 * through updateStartScale, and shows a bottom notice and a countdown text. Child views, the prize
 * list and the light bitmap come from lazy values read through private getters. After inflation, a
 * one-shot global layout listener fills lightPositions with light centres, and draw paints them
 * over the children with an alpha chosen by highlightParity. Two looping animators are started at
 * inflation, cancelled on detach and restarted on attach; setCountdownTime replaces any running
 * timer that rewrites the countdown text each second.
 */
package com.galtevik.scanner.ui.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aiscan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BlinkUpdateListener;
import unnamed.CollectionErrors;
import unnamed.ContentViewInitializer;
import unnamed.DimensionUtils;
import unnamed.LazyValue;
import unnamed.NullChecks;
import unnamed.RemindViewInitializer;
import unnamed.ScaleUpdateListener;
import unnamed.SecondaryViewInitializer;
import unnamed.StartViewInitializer;
import unnamed.TextViewInitializer;

public final class PrizeWheelLayout extends ConstraintLayout {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Holds the timer started by setCountdownTime so the next call can cancel it; null until the
     * first call.
     */
    public CountDownTimer countdownTimer;

    /**
     * Each lazy value is built from an initializer given this layout and an int; the typed getters
     * below cast the result on every read.
     */
    public final LazyValue layoutContent = kotlin.ue25.ล(new ContentViewInitializer(this, 0));

    public final LazyValue start = kotlin.ue25.ล(new StartViewInitializer(this, 0));

    public final LazyValue usersRemindView1 = kotlin.ue25.ล(new RemindViewInitializer(this, 0));

    public final LazyValue usersRemindView2 = kotlin.ue25.ล(new SecondaryViewInitializer(this, 2));

    public final LazyValue bottomText = kotlin.ue25.ล(new TextViewInitializer(this, 2));

    public final LazyValue remainingTimeText = kotlin.ue25.ล(new ContentViewInitializer(this, 1));

    public final LazyValue itemPrizes = kotlin.ue25.ล(new StartViewInitializer(this, 1));
    public final LazyValue lightBitmap = kotlin.ue25.ล(new RemindViewInitializer(this, 1));
    public final Paint lightPaint;
    public final float sidePadding = DimensionUtils.dpToPx(25.0f);
    public final float headerHeight = DimensionUtils.dpToPx(29.0f);
    public final float bottomMargin = DimensionUtils.dpToPx(37.0f);
    public final float itemGap = DimensionUtils.dpToPx(10.0f);
    /**
     * draw subtracts this radius from a stored centre to get the bitmap's top-left corner, and
     * layoutLights adds it to place centres.
     */
    public final float lightRadius = itemGap / 2;
    /**
     * Lights per top row and per side column, corners included; with 8 and 9 the ring holds 8 + 8
     * + 7 + 7 = 30 lights, an even count, so alternating by index stays regular where the ring
     * closes.
     */
    public final int topCount = 8;
    public final int sideCount = 9;
    public final ArrayList<PointF> lightPositions = new ArrayList<>();
    /**
     * Lights whose index modulo 2 equals this value are drawn at half alpha; starting at 1,
     * odd-indexed lights are the dimmed ones.
     */
    public int highlightParity = 1;
    /**
     * Animators created in onFinishInflate, kept so attach and detach can restart and cancel them.
     */
    public final ArrayList<Animator> animators = new ArrayList<>();

    public PrizeWheelLayout(Context context, AttributeSet attributeSet) {
        // Delegates with default style attribute 0; the three-argument constructor builds the
        // light paint.
        this(context, attributeSet, 0);
        NullChecks.checkNotNullParameter(context, "context");
    }

    private final TextView getBottomText() {
        Object value = bottomText.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (TextView) value;
    }

    private final List<ViewGroup> getItemPrizes() {
        return (List) itemPrizes.getValue();
    }

    private final ViewGroup getLayoutContent() {
        Object value = layoutContent.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (ViewGroup) value;
    }

    private final Bitmap getLightBitmap() {
        Object value = lightBitmap.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (Bitmap) value;
    }

    private final TextView getRemainingTimeText() {
        Object value = remainingTimeText.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (TextView) value;
    }

    private final View getStart() {
        Object value = start.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (View) value;
    }

    private final TextView getUsersRemindView1() {
        Object value = usersRemindView1.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (TextView) value;
    }

    private final TextView getUsersRemindView2() {
        Object value = usersRemindView2.getValue();
        NullChecks.checkNotNullExpressionValue(value, "getValue(...)");
        return (TextView) value;
    }

    // Places the lights clockwise around the frame of the content view,
    // starting at its top-left corner.
    public static final void layoutLights(PrizeWheelLayout layout) {
        float contentWidth = (float) layout.getLayoutContent().getWidth();
        float padding = layout.sidePadding;
        int columns = layout.topCount;
        float size = layout.itemGap;
        int columnGaps = columns - 1;
        float contentHeight = (float) layout.getLayoutContent().getHeight();
        float top = layout.headerHeight;
        float available = contentHeight - (layout.bottomMargin + top);
        int rows = layout.sideCount;
        int rowGaps = rows - 1;
        // Vertical gap between lights: the height left after header and bottom margin, minus nine
        // light sizes, split over eight gaps.
        float rowSpacing = (available - ((float) rows) * size) / ((float) rowGaps);
        layout.lightPositions.clear();
        float startX = ((float) layout.getLayoutContent().getLeft()) + padding;
        float radius = layout.lightRadius;
        // Centre-to-centre horizontal distance; with sidePadding 50, itemGap 20 and width 600 it
        // is (600 - 100 - 160) / 7 + 20, about 68.6.
        float columnStep = (contentWidth - 2 * padding - ((float) columns) * size) / ((float) columnGaps) + size;
        // Starts one step left of the first centre because the loop adds the step before storing
        // each point.
        float x = startX + radius - columnStep;
        float y = ((float) layout.getLayoutContent().getTop()) + top + radius;
        for (int k = 0; k < columns; k++) {
            x += columnStep;
            layout.lightPositions.add(new PointF(x, y));
        }
        // Right side adds only rowGaps lights, because the top-right corner came from the top row.
        for (int k = 0; k < rowGaps; k++) {
            y += size + rowSpacing;
            layout.lightPositions.add(new PointF(x, y));
        }
        for (int k = 0; k < columnGaps; k++) {
            x -= columnStep;
            layout.lightPositions.add(new PointF(x, y));
        }
        // Left side stops one row below the top so the top-left corner is not stored twice.
        for (int k = 0; k < rows - 2; k++) {
            y -= size + rowSpacing;
            layout.lightPositions.add(new PointF(x, y));
        }
        // Positions change without any child changing, so a redraw is requested explicitly.
        layout.invalidate();
    }

    public static void updateStartScale(PrizeWheelLayout layout, ValueAnimator animator) {
        NullChecks.checkNotNullParameter(layout, "this$0");
        NullChecks.checkNotNullParameter(animator, "it");
        // Skips updates until the start view has a width; a non-Float animated value falls back to
        // full scale 1.0.
        if (layout.getStart().getWidth() != 0) {
            Object animatedValue = animator.getAnimatedValue();
            Float f = animatedValue instanceof Float ? (Float) animatedValue : null;
            float floatValue = f != null ? f.floatValue() : 1.0f;
            layout.getStart().setScaleX(floatValue);
            layout.getStart().setScaleY(floatValue);
            layout.invalidate();
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        NullChecks.checkNotNullParameter(canvas, "canvas");
        // Lights are painted after super.draw, so they sit on top of the background and children.
        super.draw(canvas);
        if (!this.lightPositions.isEmpty()) {
            int i = 0;
            for (Object obj : this.lightPositions) {
                int next = i + 1;
                // The index only goes negative after int overflow, which is reported through
                // CollectionErrors.
                if (i >= 0) {
                    PointF pointF = (PointF) obj;
                    if (i % 2 == this.highlightParity) {
                        this.lightPaint.setAlpha(127);
                    } else {
                        this.lightPaint.setAlpha(255);
                    }
                    // Converts the stored centre back to the bitmap's top-left corner.
                    canvas.drawBitmap(getLightBitmap(), pointF.x - this.lightRadius, pointF.y - this.lightRadius, this.lightPaint);
                    i = next;
                } else {
                    CollectionErrors.throwIndexOverflow();
                    throw null;
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        NullChecks.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        String string = getResources().getString(R.string.app_name);
        NullChecks.checkNotNullExpressionValue(string, "getString(...)");
        // The app name fills both placeholders of the bottom info string.
        getBottomText().setText(getResources().getString(R.string.prize_wheel_bottom_info, new Object[]{string, string}));
        getRemainingTimeText().setText(R.string.prize_wheel_countdown_text);
        getLayoutContent().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public final void onGlobalLayout() {
                PrizeWheelLayout layout = PrizeWheelLayout.this;
                // Removing the listener first makes layoutLights run once, after the content
                // view's first layout pass, since it needs the real width, height, left and top;
                // later size changes do not recompute the positions.
                layout.getLayoutContent().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                PrizeWheelLayout.layoutLights(layout);
            }
        });
        // Integer animator from 0 to 2 over 500 ms, repeating forever in restart mode; its updates
        // go to BlinkUpdateListener.
        ValueAnimator ofInt = ValueAnimator.ofInt(new int[]{0, 2});
        this.animators.add(ofInt);
        ofInt.addUpdateListener(new BlinkUpdateListener(this, 4));
        ofInt.setDuration(500);
        ofInt.setRepeatCount(-1);
        ofInt.setRepeatMode(1);
        ofInt.start();
        // Animator between 1.0 and 0.8 over one second, reversing at each repeat so it swings back
        // and forth forever.
        ValueAnimator ofFloat = ValueAnimator.ofFloat(new float[]{1.0f, 0.8f});
        this.animators.add(ofFloat);
        ofFloat.addUpdateListener(new ScaleUpdateListener(this, 3));
        ofFloat.setDuration(1000);
        ofFloat.setRepeatCount(-1);
        ofFloat.setRepeatMode(2);
        ofFloat.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (Animator animator : this.animators) {
            // Animators started at inflation are skipped here; ones cancelled by an earlier detach
            // start again.
            if (!animator.isStarted()) {
                animator.start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the endlessly repeating animators from running while the view
        // is off screen.
        for (Animator animator : this.animators) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public final void setCountdownTime(long j) {
        CountDownTimer countDownTimer = this.countdownTimer;
        // Cancelling the old timer leaves a single timer writing to the countdown text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        CountDownTimer timer = new CountDownTimer(j, 1000L) {
            @Override
            public final void onTick(long millisUntilFinished) {
                Object[] args = new Object[1];
                Object[] parts = new Object[3];
                // Hours wrap at 24, so whole days are dropped: 90,061,000 ms is 25 h, 1 min, 1 s
                // and shows as 01:01:01.
                long hours = millisUntilFinished / 3600000L % 24;
                long minutes = millisUntilFinished / 60000L % 60;
                long seconds = millisUntilFinished / 1000L % 60;
                parts[0] = (int) hours;
                parts[1] = (int) minutes;
                parts[2] = (int) seconds;
                args[0] = String.format("%02d:%02d:%02d", Arrays.copyOf(parts, 3));
                PrizeWheelLayout layout = PrizeWheelLayout.this;
                layout.getRemainingTimeText().setText(layout.getResources().getString(R.string.prize_wheel_countdown_text, args));
            }

            @Override
            public final void onFinish() {
            }
        };
        // start returns the timer itself, which is kept for the next cancel.
        this.countdownTimer = timer.start();
    }

    public final void setValue(int i) {
    }

    public PrizeWheelLayout(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        NullChecks.checkNotNullParameter(context, "context");
        // Flag 1 is ANTI_ALIAS_FLAG; colour -1 is opaque white, whose alpha draw overrides for
        // each light.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(-1);
        this.lightPaint = paint;
        // ViewGroups skip their own drawing by default; clearing the flag makes draw(Canvas) run
        // so the lights are painted.
        setWillNotDraw(false);
    }
}
