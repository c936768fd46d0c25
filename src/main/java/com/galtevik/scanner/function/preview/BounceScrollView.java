package com.galtevik.scanner.function.preview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;

import androidx.core.widget.NestedScrollView;

/**
 * Extends NestedScrollView so that its first child can be dragged past the top edge, and
 * optionally the bottom edge, at half the finger distance, then animates back when the finger
 * lifts. onTouchEvent passes each event to handleTouch before the normal scrolling runs. The first
 * drag step stores the child's layout in originalRect, and animateReset restores that layout and
 * then clears it.
 */
public class BounceScrollView extends NestedScrollView {


    /**
     * Stays false until the first move of a gesture, so that move computes no delta from the lastY
     * of an earlier gesture.
     */
    private boolean moved = false;
    // 内容视图拖动前的原始位置
    private Rect originalRect = new Rect();
    /**
     * By default only dragging past the top is allowed.
     */
    private boolean topCanDrag = true;
    private boolean bottomCanDrag = false;

    private boolean needScroll = true;

    // 滚动的View
    private View contentView;
    // 上一次触摸事件的Y值
    private float lastY;

    public BounceScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopCanDrag(boolean draggable) {
        topCanDrag = draggable;
    }

    public void setBottomCanDrag(boolean draggable) {
        bottomCanDrag = draggable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // Only the first child is tracked; with no children contentView stays null and
            // handleTouch is skipped.
            contentView = getChildAt(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (contentView != null) {
            handleTouch(ev);
        }
        return super.onTouchEvent(ev);
    }

    public void handleTouch(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (hasOffset()) {
                    // 开启动画
                    animateReset();
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:

                // 滚动时移动了多少位置
                final int moveY;
                float nowY = ev.getY();
                if (!moved) {
                    moveY = 0;
                } else {
                    // The value is positive when the finger moves up.
                    moveY = (int) (lastY - nowY);
                }

                lastY = nowY;
                if (isDraggable() || isAtScrollEdge()) {
                    // The origin is recorded only once per drag, so the reset returns to the
                    // layout from before the drag and not to some middle position.
                    if (originalRect.isEmpty()) {
                        originalRect.set(contentView.getLeft(), contentView.getTop(),
                                contentView.getRight(), contentView.getBottom());
                    }
                    // Halving gives the pull its resistance. A 40 px downward finger move makes
                    // moveY -40 and lowers the child by 20. Integer division drops odd remainders,
                    // so a 1 px move does not shift the child.
                    int top = contentView.getTop() - moveY / 2;
                    int bottom = contentView.getBottom() - moveY / 2;
                    contentView.layout(contentView.getLeft(), top, contentView.getRight(), bottom);
                }
                moved = true;
        }
    }

    /**
     * 回到初始位置的动画
     */
    public void animateReset() {
        TranslateAnimation animation =
                new TranslateAnimation(0, 0, contentView.getTop(), originalRect.top);
        animation.setDuration(200);
        // The layout snaps back at once, and the animation only changes how the child is drawn
        // over 200 ms.
        contentView.startAnimation(animation);
        // 设置回到正常的布局位置
        contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
        // 清空记录的原始位置
        originalRect.setEmpty();

    }

    /**
     * 有滚动偏移
     *
     * @return 是否记录了原始位置
     */
    public boolean hasOffset() {
        return !originalRect.isEmpty();
    }

    /**
     * @return 是否滑动到边界
     */
    public boolean isAtScrollEdge() {
        // The offset is the largest scroll value. For a 2000 px child in an 800 px view, the
        // bottom is reached at scrollY 1200.
        int offset = contentView.getMeasuredHeight() - getHeight();

        int scrollY = getScrollY();
        boolean atTop = scrollY == 0;
        boolean atBottom = scrollY == offset;

        if (topCanDrag && atTop) {
            return true;
        } else if (bottomCanDrag && atBottom) {
            return true;
        }

        return false;

    }

    /**
     * @return 是否可拖动
     */
    public boolean isDraggable() {
        // This checks whether the child is already displaced: a top above 0 means it was pulled
        // down past the top, and a top below 0 means it was pushed up. That lets a drag continue
        // after the scroll position leaves the edge.
        boolean draggable = (topCanDrag && contentView.getTop() > 0)
                || (bottomCanDrag && contentView.getTop() < 0);
        return draggable;
    }

    public void setNeedScroll(boolean needScroll) {
        this.needScroll = needScroll;
    }
}
