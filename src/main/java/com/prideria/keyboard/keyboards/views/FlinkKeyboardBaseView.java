package com.prideria.keyboard.keyboards.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ime.core.service.EditorWrapper;
import ime.core.service.layout.KeyboardLayout;
import lib.keyboard.core.theme.Theme;

import com.prideria.keyboard.update.swype.SwypeManager;
import com.prideria.keyboard.update.swype.SwypeSuggestionBuilder;

/**
 * Keyboard view that passes every touch to its SwypeManager, draws the swype trail over the keys
 * and, once a theme is set, draws the background and keys in the theme's colours.
 */
public class FlinkKeyboardBaseView extends KeyboardView {
    // SwypeDeleter's shortest swipe (MINIMUM_SWIPE_LENGTH), in pixels.
    private static final int DELETER_SWIPE_LENGTH = 50;
    private SwypeManager swypeManager;
    private Theme theme;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF keyRect = new RectF();
    protected boolean longPressed;
    private boolean keyTrackingCancelled;
    private int downKeyCode;
    private float downX, downY;

    public FlinkKeyboardBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSwype();
    }

    public FlinkKeyboardBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSwype();
    }

    private void initSwype() {
        swypeManager = new SwypeManager(this);
        swypeManager.setListener(new SwypeManager.TypingListener() {
            @Override
            public void onTypingStarted() {
                cancelKeyTracking();
            }

            @Override
            public void onTypingEnded() {
                EditorWrapper service = (EditorWrapper) getContext();
                new SwypeSuggestionBuilder().start(service, swypeManager.getKeys(), service.getCandidateView(), service);
            }
        });
    }

    /** Swype is on in the settings and the field is not a password field. */
    public boolean isSwypeReady() {
        return swypeManager.isSwypeEnabled();
    }

    /** The preference id ("keyboard_" + layout id) of the layout shown. */
    public String getKeyboardPrefId() {
        Keyboard keyboard = getKeyboard();
        return keyboard instanceof KeyboardLayout ? ((KeyboardLayout) keyboard).getKeyboardPrefId() : "";
    }

    /** True from a handled long press until the next touch down. */
    public boolean isLongPressed() {
        return longPressed;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
        invalidateAllKeys();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        if (me == null) return false;
        int action = me.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            longPressed = false;
            keyTrackingCancelled = false;
            Keyboard.Key key = getKey(getKeyDetector().getKeyIndex((int) me.getX(), (int) me.getY()));
            downKeyCode = key != null && key.codes != null && key.codes.length > 0 ? key.codes[0] : 0;
            downX = me.getX();
            downY = me.getY();
        }
        swypeManager.onTouchEvent(me, this, getKeyDetector());
        // A drag that began on delete (or on space while swype is on) is SwypeDeleter's gesture,
        // not a key press.
        if ((downKeyCode == Keyboard.KEYCODE_DELETE || downKeyCode == ' ' && isSwypeReady())
                && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
                && (Math.abs(me.getX() - downX) >= DELETER_SWIPE_LENGTH
                || Math.abs(me.getY() - downY) >= DELETER_SWIPE_LENGTH)) {
            cancelKeyTracking();
        }
        // From the start of a swype or such a drag until the release the framework types nothing.
        if (keyTrackingCancelled) return true;
        return super.onTouchEvent(me);
    }

    /** Ends the framework's key press of this gesture: no key is typed, no long press follows. */
    private void cancelKeyTracking() {
        if (keyTrackingCancelled) return;
        keyTrackingCancelled = true;
        long now = SystemClock.uptimeMillis();
        // The framework sends delete, a repeating key, on the down and ends its repeat only on an
        // up, which types nothing for it: a cancel alone would leave the repeat set and lose the
        // next gesture's key.
        if (downKeyCode == Keyboard.KEYCODE_DELETE) {
            MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, downX, downY, 0);
            super.onTouchEvent(up);
            up.recycle();
        }
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (theme == null || getKeyboard() == null) super.onDraw(canvas);
        else drawKeys(canvas);
        swypeManager.draw(canvas);
    }

    private void drawKeys(Canvas canvas) {
        canvas.drawColor(theme.getBackgroundColor());
        Keyboard keyboard = getKeyboard();
        float density = getResources().getDisplayMetrics().density;
        float gap = 2 * density;
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (Keyboard.Key key : keyboard.getKeys()) {
            keyRect.set(left + key.x + gap, top + key.y + gap,
                    left + key.x + key.width - gap, top + key.y + key.height - gap);
            keyPaint.setColor(key.pressed || key.on ? theme.getKeyPressedColor() : theme.getKeyColor());
            canvas.drawRoundRect(keyRect, 3 * gap, 3 * gap, keyPaint);
            if (key.icon != null) {
                Drawable icon = key.icon;
                int iconLeft = (int) keyRect.centerX() - icon.getIntrinsicWidth() / 2;
                int iconTop = (int) keyRect.centerY() - icon.getIntrinsicHeight() / 2;
                icon.setBounds(iconLeft, iconTop, iconLeft + icon.getIntrinsicWidth(), iconTop + icon.getIntrinsicHeight());
                icon.draw(canvas);
            } else if (key.label != null) {
                String label = key.label.toString();
                // Single letters follow the shift state, as the framework view draws them.
                if (keyboard.isShifted() && label.length() > 0 && label.length() < 3
                        && Character.isLowerCase(label.charAt(0))) {
                    label = label.toUpperCase();
                }
                keyPaint.setColor(theme.getKeyTextColor());
                keyPaint.setTextSize(key.height * (label.length() > 1 ? 0.3f : 0.45f));
                keyPaint.setTextAlign(Paint.Align.CENTER);
                float baseline = keyRect.centerY() - (keyPaint.ascent() + keyPaint.descent()) / 2;
                canvas.drawText(label, keyRect.centerX(), baseline, keyPaint);
            }
        }
    }
}
