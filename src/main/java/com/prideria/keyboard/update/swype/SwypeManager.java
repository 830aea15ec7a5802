/*
 * Follows one touch gesture on the keyboard view, decides whether it becomes a swype, records the
 * trail and the keys crossed, and draws the trail. onTouchEvent routes a down to onSwypeDown,
 * moves to handleMove, and an up or cancel to endSwype. The trail is a Vector of interleaved x,y
 * floats that draw and a LineTrimmer thread also use, so changes lock on the vector. A swype
 * starts on a move once addPoint has set swypeReady; the listener is told and the trimmer starts.
 * On release, a stroke begun on delete or space goes to SwypeDeleter.
 */
package com.prideria.keyboard.update.swype;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import ime.core.service.EditorWrapper;
import ime.core.service.layout.KeyboardLayout;

import com.prideria.keyboard.R;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardBaseView;
import com.prideria.keyboard.keyboards.views.KeyboardView;
import com.prideria.keyboard.update.util.InputTypeUtil;

import java.util.Vector;

public class SwypeManager {
    /**
     * First code of the key under the down point when it is delete or space, else -255; it is
     * reset to -255 once the deleter has run.
     */
    private int pendingKeyCode;
    private Vector<Float> points;
    /**
     * Keys crossed during the swype, read by callers through getKeys and cleared on each down.
     */
    private Vector<KeyboardLayout.Key> keys;
    private Paint paint;
    private TypingListener listener;
    private SwypeDeleter deleter;
    private FlinkKeyboardBaseView view;
    /*  To Track the Swype Start Position Which Later
     *  Marked as The Starting Key in Keys List*/
    private PointF startPoint;
    /*  To Track the Index of Current Touched Key
     * This Will Updated on Move Event */
    private int lastKeyIndex;
    /**
     * Time of the down event in milliseconds, zeroed after an up or cancel.
     */
    private long startTime;
    /*  This Member is Used to Track the Actual Occurrence
     * of Swype Or Not . As the Normal Type also Reflects on Onmove Event . So this Member Works as Lock for Swype */
    private boolean swypeActive, swypeEnded;
    /* This Member is Used in Onmove Method If the Swypetype is Checked True This Will Start the Swype Listeners
    * By populating the swypeActive as True*/
    private boolean swypeReady, dictionaryPerformed, indexChanged, nearKey;
    private LineTrimmer trimmer;
    /**
     * Pointer id from the down; moves and ups whose first pointer differs are ignored.
     */
    private int pointerId;

    public SwypeManager(FlinkKeyboardBaseView view) {
        this.view = view;
        Resources r = this.view.getContext().getResources();
        points = new Vector<>();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.CYAN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r.getDimension(R.dimen.swype_line_stroke));
        paint.setShadowLayer(r.getDimension(R.dimen.swype_line_stroke_shadow), 0, 0, Color.YELLOW);
        paint.setStrokeCap(Paint.Cap.ROUND);
        keys = new Vector<>(10, 3);
    }

    //This is Used to Get The KeyCode at Particular XY Co ordinates
    private int keyCodeAt(float x, float y, KeyboardView.KeyDetector keyDetector, KeyboardView keyboard) {
        // Returns -255 unless the first code of the key under the point is delete or a space; only
        // these two keys lead to SwypeDeleter on release.
        int index = keyDetector.getKeyIndex((int) x, (int) y, startTime);
        if (keyboard == null || keyboard.getKey(index) == null
                || keyboard.getKey(index).codes == null || keyboard.getKey(index).codes.length == 0)
            return -255;
        int keyCode = keyboard.getKey(index).codes[0];
        if (keyCode != KeyboardLayout.KEYCODE_DELETE && keyCode != ' ') return -255;
        return keyCode;
    }

    // This Method Will Initiate the Swype Variables On OnDown Event from KeyboardView
    private void onSwypeDown(float x, float y, int pointerId, KeyboardView.KeyDetector keyDetector, KeyboardView keyboard) {
        dictionaryPerformed = false;
        indexChanged = false;
        startTime = System.currentTimeMillis();
        pendingKeyCode = keyCodeAt(x, y, keyDetector, keyboard);
        // isNearKey also stores the down key's index in lastKeyIndex, which markIndexChanged
        // compares later moves against.
        nearKey = isNearKey(x, y, keyboard, keyDetector);
        Context context = view.getContext();
        // When the swype starts on backspace, remember the current text
        if (pendingKeyCode == KeyboardLayout.KEYCODE_DELETE) {
            // The view's context is cast to EditorWrapper, so the view must belong to that
            // service.
            ExtractedText extractedText = ((EditorWrapper) context).getCurrentInputConnection()
                    .getExtractedText(new ExtractedTextRequest(), 0);
            if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
                //Adding the current text and cursor position to TypingObserver
                TypingObserver.getInstance(context).setSwipeStartText(extractedText.text,
                        extractedText.startOffset + extractedText.selectionStart);
            }
        }
        this.pointerId = pointerId;
        if (isNonNull(points)) points.clear();
        if (isNonNull(keys)) keys.clear();
        // A trimmer left from the previous gesture is told to stop so it does not keep removing
        // points from the new trail.
        stopTrimmer();
        addPoint(x, y, keyDetector, false);
        swypeActive = false;
        swypeEnded = false;
        // A gesture that got ready but started no swype leaves no readiness to the next one.
        swypeReady = false;
        startPoint = new PointF(x, y);
    }

    private void addPoint(float x, float y, KeyboardView.KeyDetector keyDetector, boolean move) {
        synchronized (points) {
            points.add(x);
            points.add(y);
            int pointCount = points.size();
            // Points are added and trimmed in pairs, so the size is even and this passes only at
            // 36 floats, when the 18th point arrives. If no key change has been seen by then,
            // swypeReady stays false for the rest of the gesture.
            if (pointCount > 34 && pointCount < 37 && indexChanged && view.isSwypeReady())
                swypeReady = true;
        }
    }

    private void markIndexChanged(int keyIndex) {
        /**
         * Check Whether the User Already Swyped / Not / If the Current & previous key is not matching
         */
        if (indexChanged || keyIndex == lastKeyIndex) return;
        Log.e("SWYPE_MANAGER", "Changed Index :" + keyIndex);
        indexChanged = true;
    }

    private void recordKey(MotionEvent event, float x, float y, KeyboardView.KeyDetector keyDetector, KeyboardView keyboard) {
        synchronized (points) {
            long now = System.currentTimeMillis();
            int keyIndex = keyDetector.getKeyIndex((int) x, (int) y);
            // Before a swype is in progress, a move only watches for a key change. Once it is in
            // progress, keys are recorded, but only within 10 s of the down and only when
            // isKeyAllowed accepts the index.
            if (!isSwypeInProgress()) markIndexChanged(keyIndex);
                //Checking for 10 Sec swype or Not
            else if ((now - startTime) < 10000 && isKeyAllowed(keyIndex)) {
                //If the Swype in Progress Then Only We Need TO Mark Keys In Vector
                KeyboardLayout.Key key = keyboard.getKey(keyIndex);
                keys.add(key);
                // lastKeyIndex tracks the last recorded key so isKeyAllowed skips it and the same
                // key is not added twice in a row.
                lastKeyIndex = keyIndex;
            }
        }
    }

    private void handleMove(MotionEvent event, float x, float y,
                            KeyboardView keyboard, KeyboardView.KeyDetector keyDetector) {
        if (event.getPointerId(0) != pointerId) return;

        // A swype starts only when all of these hold: swypeReady was set by addPoint, no swype is
        // active yet, the keyboard is not the key_16_id one, and the down was near a key.
        if (swypeReady && !swypeActive && isNotSpecialKeyboard() && nearKey) {
            startSwype(keyboard, keyDetector);
            startTrimmer();
        }
        // Historical samples are handled before the current position so keys and points stay in
        // time order.
        addHistoricalPoints(event, keyDetector, keyboard);
        recordKey(event, x, y, keyDetector, keyboard);
        addPoint(x, y, keyDetector, true);
    }

    private void addHistoricalPoints(MotionEvent event, KeyboardView.KeyDetector keyDetector, KeyboardView keyboard) {
        for (int i = 0; i < event.getHistorySize(); i++) {
            float histX = event.getHistoricalX(i);
            float histY = event.getHistoricalY(i);
            recordKey(event, histX, histY, keyDetector, keyboard);
            addPoint(histX, histY, keyDetector, true);
        }
    }

    /**
     * Finishes any composing text and refreshes candidates, then seeds keys with the key under the
     * down point, using the down time for the lookup.
     */
    private void startSwype(KeyboardView keyboard, KeyboardView.KeyDetector keyDetector) {
        Log.e("SWYPE_MANAGER", "SwypeTracker.onSwypeStart()");
        ((EditorWrapper) view.getContext()).getCurrentInputConnection().finishComposingText();
        ((EditorWrapper) view.getContext()).refreshCandidates();
        swypeActive = true;
        lastKeyIndex = keyDetector.getKeyIndex((int) startPoint.x, (int) startPoint.y, startTime);
        keys.add(keyboard.getKey(lastKeyIndex));
        // Clearing swypeReady and startPoint keeps this from running twice in one gesture.
        // setListener must have been called beforehand, since the listener is used below without a
        // check.
        swypeReady = false;
        startPoint = null;
        listener.onTypingStarted();
    }

    /**
     * True when the key index under the point is below 28; it also overwrites lastKeyIndex.
     */
    private boolean isNearKey(float x, float y, KeyboardView keyboard, KeyboardView.KeyDetector keyDetector) {
        lastKeyIndex = keyDetector.getKeyIndex((int) x, (int) y, startTime);
        if (lastKeyIndex < 28) return true;
        else return false;
    }

    private boolean isNonNull(Object o) {
        return o != null;
    }

    private void endSwype(MotionEvent event, float x, float y, KeyboardView keyboard, KeyboardView.KeyDetector keyDetector) {
        if (event.getPointerId(0) != pointerId) return;

        addPoint(x, y, keyDetector, false);

        // This runs before points is cleared below, because the deleter reads the same vector.
        if (pendingKeyCode != -255) {
            if (deleter == null) deleter = new SwypeDeleter();
            // Marks a space stroke of at least 16 floats, that is eight points, for
            // isDictionaryOperationPerformed, whatever the deleter then does.
            dictionaryPerformed = points.size() >= 16 && pendingKeyCode == 32;
            deleter.handleSwipe((EditorWrapper) view.getContext(), points,
                    System.currentTimeMillis() - startTime,
                    pendingKeyCode);
            // Reset so the deleter runs at most once per down.
            pendingKeyCode = -255;
        }

        Log.i("SWYPE_MANAGER", "Points Size :" + points.size());
        if (isNonNull(points)) points.clear();
        stopTrimmer();
        // swypeEnded is still false here, so recordKey treats the swype as in progress and can
        // record the key under the release point before the swype is marked ended.
        if (isSwypeActive()) {
            recordKey(event, x, y, keyDetector, keyboard);
            if (isNonNull(listener)) {
                listener.onTypingEnded();
            }
        }
        swypeEnded = true;
        // A value no key index matches, held until the next down sets a real one.
        lastKeyIndex = -11111;
        nearKey = false;
    }

    // Skips the previous key, index 19 and indices of 27 and above
    private boolean isKeyAllowed(int index) {
        return lastKeyIndex != index
                && index != 19 && index < 27
                && view.isSwypeReady();
    }

    // False while the keyboard with key_16_id is shown
    private boolean isNotSpecialKeyboard() {
        return !view.getKeyboardPrefId().equals("keyboard_" + view.getContext().getString(R.string.key_16_id));
    }


    /**
     * A new thread is created only when none exists or the last one is no longer running; a thread
     * is never restarted.
     */
    private void startTrimmer() {
        if (!isNonNull(trimmer) || !trimmer.isRunning()) {
            trimmer = new LineTrimmer(this);
            trimmer.start();
        }
    }

    /**
     * Only sets the flag and drops the reference; the thread leaves its loop at its next check,
     * after its current sleep.
     */
    private void stopTrimmer() {
        if (isNonNull(trimmer) && trimmer.isRunning()) {
            trimmer.setRunning(false);
            trimmer = null;
            System.gc();
        }
    }

    /**
     * Draws only while a swype is in progress, oldest point first, so the trail fades in from
     * transparent at its oldest end.
     */
    public void draw(Canvas canvas) {
        if (points == null) return;
        if (isSwypeInProgress()) {
            synchronized (points) {
                int pointCount = points.size();
                if (pointCount == 0) return;
                // Integer division by the pair count: 10 floats give 5 pairs and step 51, so the
                // pairs get alpha 0, 51, 102, 153 and 204.
                float step = 255 / (pointCount >> 1);
                float x = 0, y = 0, nx, ny;
                // i < pointCount - 1 ensures the y value at i + 1 exists.
                for (int i = 0; i < pointCount - 1; i += 2) {
                    nx = points.get(i);
                    ny = points.get(i + 1);
                    paint.setAlpha((int) ((i >> 1) * step));
                    // The first pair is drawn as a dot, and each later one as a segment from the
                    // previous pair.
                    if (i == 0) canvas.drawPoint(nx, ny, paint);
                    else canvas.drawLine(x, y, nx, ny, paint);
                    x = nx;
                    y = ny;
                }
            }
        }
    }

    public void onTouchEvent(MotionEvent event, KeyboardView keyboard, KeyboardView.KeyDetector keyDetector) {
        Log.i("SWYPE_MANAGER", "BEFORE LONG PRESS OCCUR " + view.isLongPressed());
        // Nothing is tracked while the view reports a long press.
        if (view.isLongPressed()) return;
        Log.i("SWYPE_MANAGER", "LONG PRESS OCCUR : FALSE");
        float x = event.getX();
        float y = event.getY();
        int pointerId = event.getPointerId(0);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                onSwypeDown(x, y, pointerId, keyDetector, keyboard);
                view.invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                handleMove(event, x, y, keyboard, keyDetector);
                view.invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
                endSwype(event, x, y, keyboard, keyDetector);
                view.invalidate();
                // startTime is zeroed only after endSwype has used it for the stroke duration.
                startTime = 0;
                break;
            }
        }
    }

    public interface TypingListener {
        void onTypingStarted();
        void onTypingEnded();
    }

    // Listener notified when a swype starts and ends
    public void setListener(TypingListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the swype preference with the resource default, and gives false for password input.
     */
    public boolean isSwypeEnabled() {
        Context ctx = view.getContext();
        return PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(ctx.getString(R.string.swype_status),
                ctx.getResources().getBoolean(R.bool.settings_default_swype_status))
                && !InputTypeUtil.isPasswordInput((EditorWrapper) ctx);
    }

    /**
     * LineTrimmer reads this from its own thread without taking the vector's lock.
     */
    public int getPointCount() {
        return points.size();
    }

    public Vector<Float> getPoints() {
        return points;
    }

    public Vector<KeyboardLayout.Key> getKeys() {
        return keys;
    }

    public boolean isDictionaryOperationPerformed() {
        System.out.println("SwypeManager.isDictionaryOperationPerformed() : "
                + dictionaryPerformed);
        return dictionaryPerformed;
    }

    public boolean isSwypeActive() {
        return swypeActive;
    }

    /**
     * True from startSwype until endSwype; swypeActive itself stays set until the next down.
     */
    public boolean isSwypeInProgress() {
        return swypeActive && !swypeEnded;
    }

    /**
     * postInvalidate, unlike invalidate, may be called from the LineTrimmer thread.
     */
    public void invalidateView() {
        view.postInvalidate();
    }
}
