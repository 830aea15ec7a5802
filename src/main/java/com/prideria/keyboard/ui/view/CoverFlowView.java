package com.prideria.keyboard.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Shows the adapter's bitmaps side by side, the selected one in the centre and in front, its
 * neighbours smaller and behind. A horizontal drag scrolls through them and settles on the nearest;
 * a tap on a bitmap selects it and reports it.
 */
public class CoverFlowView<T extends CoverFlowAdapter> extends View {

    public interface CoverFlowListener<T extends CoverFlowAdapter> {
        void onItemClick(CoverFlowView<T> view, int position);

        void onScrollStart(int position);

        /**
         * @param rotation    degrees the centre bitmap would turn by, following the drag
         * @param scroll      the scroll position in items (e.g. 1.5 is half way from 1 to 2)
         * @param translation pixels dragged since the drag began
         * @param scale       the size of the bitmap at position relative to the centre one
         */
        void onScrolled(CoverFlowView<T> view, int position, float rotation, float scroll,
                        float translation, float scale);
    }

    private static final float MIN_SCALE = 0.6f;

    private T adapter;
    private CoverFlowListener<T> listener;
    /**
     * Scroll position in items: the bitmap at this position is in the centre.
     */
    private float scroll;
    private float downX;
    private float downScroll;
    private boolean dragging;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public CoverFlowView(Context context) {
        this(context, null);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(T adapter) {
        this.adapter = adapter;
        scroll = 0;
        invalidate();
    }

    public void setSelection(int position) {
        scroll = clamp(position);
        invalidate();
    }

    public void setCoverFlowListener(CoverFlowListener<T> listener) {
        this.listener = listener;
    }

    private int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    private float clamp(float position) {
        return Math.max(0, Math.min(position, getCount() - 1));
    }

    /**
     * Space between the centres of two neighbours: a third of the width.
     */
    private float getSpacing() {
        return getWidth() / 3f;
    }

    private float scaleAt(int position) {
        return Math.max(MIN_SCALE, 1 - 0.25f * Math.abs(position - scroll));
    }

    /**
     * Puts the bounds of the bitmap at position into rect; false when it has no bitmap.
     */
    private boolean computeRect(int position, Bitmap bitmap) {
        if (bitmap == null || bitmap.getHeight() == 0) {
            return false;
        }
        float scale = scaleAt(position);
        float height = (getHeight() - getPaddingTop() - getPaddingBottom()) * 0.8f * scale;
        float width = height * bitmap.getWidth() / bitmap.getHeight();
        // Never wider than the centre slot, so the centre bitmap stays in view.
        if (width > getSpacing() * 1.8f * scale) {
            width = getSpacing() * 1.8f * scale;
            height = width * bitmap.getHeight() / bitmap.getWidth();
        }
        float centreX = getWidth() / 2f + (position - scroll) * getSpacing();
        float centreY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        rect.set(centreX - width / 2, centreY - height / 2, centreX + width / 2, centreY + height / 2);
        return true;
    }

    /**
     * Positions from the one farthest from the centre to the centre one: the drawing order, and in
     * reverse the order of the hit test.
     */
    private int[] positionsBackToFront() {
        int count = getCount();
        int centre = Math.round(scroll);
        int[] order = new int[count];
        int n = count;
        // Fill from the back of the array with the nearest first.
        order[--n] = centre;
        for (int d = 1; n > 0; d++) {
            if (centre + d < count) order[--n] = centre + d;
            if (n > 0 && centre - d >= 0) order[--n] = centre - d;
        }
        return order;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getCount() == 0) {
            return;
        }
        for (int position : positionsBackToFront()) {
            Bitmap bitmap = adapter.getBitmap(position);
            if (computeRect(position, bitmap)) {
                // Farther bitmaps are fainter.
                paint.setAlpha((int) (255 * scaleAt(position)));
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
    }

    /**
     * The position of the front-most bitmap under (x, y), or -1.
     */
    private int positionAt(float x, float y) {
        if (getCount() == 0) {
            return -1;
        }
        int[] order = positionsBackToFront();
        for (int i = order.length - 1; i >= 0; i--) {
            if (computeRect(order[i], adapter.getBitmap(order[i])) && rect.contains(x, y)) {
                return order[i];
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downScroll = scroll;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    if (listener != null) listener.onScrollStart(Math.round(scroll));
                }
                if (dragging) {
                    scroll = clamp(downScroll - dx / getSpacing());
                    invalidate();
                    if (listener != null) {
                        int position = Math.round(scroll);
                        listener.onScrolled(this, position, (position - scroll) * 45, scroll, dx,
                                scaleAt(position));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    scroll = Math.round(scroll);
                    invalidate();
                } else {
                    int position = positionAt(event.getX(), event.getY());
                    if (position != -1) {
                        performClick();
                        scroll = position;
                        invalidate();
                        if (listener != null) listener.onItemClick(this, position);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    scroll = Math.round(scroll);
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
