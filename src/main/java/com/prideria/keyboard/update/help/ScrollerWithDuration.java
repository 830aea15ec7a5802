package com.prideria.keyboard.update.help;

import android.content.Context;
import android.widget.Scroller;

/**
 * A scroller that accepts control over the scrolling duration
 */
public class ScrollerWithDuration extends Scroller {
    private int duration;

    /**
     * @param context the used Context
     */
    public ScrollerWithDuration(Context context) {
        super(context);
        // The default is 1000 ms for every scroll.
        setDuration(1000);
    }

    /**
     * @param duration used to speed up or slow down scrolling depending on its value
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The requested duration is ignored, so every scroll, including ones the pager times
        // itself, uses the configured duration.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
