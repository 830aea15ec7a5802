package com.prideria.keyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.prideria.keyboard.app.SoftKeyboard;
import com.prideria.keyboard.keyboards.views.FlinkKeyboardView;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Test harness: starts the app's keyboard service on a text field the way the host binds an input
 * method (input connection and editor info of the field, then the input and candidate views), and
 * lays the field and the keyboard's views in one activity window so that touches reach the keys.
 */
public final class Ime {
    public final SoftKeyboard kb;
    public final EditText field;
    public final EditorInfo info = new EditorInfo();
    public final Activity activity;

    private Ime(Activity activity, EditText field) {
        this.activity = activity;
        this.field = field;
        kb = Robolectric.setupService(SoftKeyboard.class);
        // As on a device, the service's inflater makes the input view in the service's context.
        ReflectionHelpers.setField(kb, "mInflater", LayoutInflater.from(kb).cloneInContext(kb));
        // On a device the keyboard's connection runs every call on the field's thread, whichever
        // thread makes it (TextCommitter commits from its own).
        InputConnection ic = new InputConnectionWrapper(field.onCreateInputConnection(info), false) {
            @Override
            public boolean finishComposingText() {
                return onFieldThread(super::finishComposingText);
            }

            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                return onFieldThread(() -> super.commitText(text, newCursorPosition));
            }
        };
        ReflectionHelpers.setField(kb, "mStartedInputConnection", ic);
        ReflectionHelpers.setField(kb, "mInputEditorInfo", info);
        ReflectionHelpers.setField(kb, "mInputStarted", true);
        View input = kb.onCreateInputView();
        View candidates = kb.onCreateCandidatesView();
        if (input.getParent() == null) {
            LinearLayout column = (LinearLayout) field.getParent();
            if (candidates != null && candidates.getParent() == null) column.addView(candidates);
            column.addView(input);
        }
        kb.onStartInputView(info, false);
        ShadowLooper.idleMainLooper();
    }

    /** The keyboard on a new plain text field in a new activity. */
    public static Ime start() {
        return start(0);
    }

    /** The keyboard on a new text field of the given input type (0 = the default text type). */
    public static Ime start(int inputType) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        return on(a, inputType);
    }

    /** The keyboard on a new text field added to the given activity's window. */
    public static Ime on(Activity a, int inputType) {
        LinearLayout column = new LinearLayout(a);
        column.setOrientation(LinearLayout.VERTICAL);
        EditText et = new EditText(a);
        if (inputType != 0) et.setInputType(inputType);
        column.addView(et);
        a.setContentView(column, new ViewGroup.LayoutParams(1080, 1920));
        et.requestFocus();
        return new Ime(a, et);
    }

    private static boolean onFieldThread(BooleanSupplier call) {
        if (Looper.myLooper() == Looper.getMainLooper()) return call.getAsBoolean();
        new Handler(Looper.getMainLooper()).post(call::getAsBoolean);
        return true;
    }

    /** The keyboard on a text field of the activity's own layout (laid in the field's LinearLayout). */
    public static Ime on(Activity a, EditText field) {
        field.requestFocus();
        return new Ime(a, field);
    }

    public FlinkKeyboardView view() {
        return kb.getKeyboardView();
    }

    public String text() {
        return field.getText().toString();
    }

    /** Sends each character as its key code through the keyboard's key handling. */
    public void type(String s) {
        for (char c : s.toCharArray()) press(c);
    }

    public void press(int code) {
        kb.onKey(code, new int[]{code});
        ShadowLooper.idleMainLooper();
    }

    /** The current layout's first key with this code, or null. */
    public Keyboard.Key key(int code) {
        for (Keyboard.Key k : view().getKeyboard().getKeys()) {
            if (k.codes != null && k.codes.length > 0 && k.codes[0] == code) return k;
        }
        return null;
    }

    /** The centre of the key with this code, in the keyboard view's coordinates. */
    public float[] centre(int code) {
        Keyboard.Key k = key(code);
        return new float[]{k.x + k.width / 2f + view().getPaddingLeft(), k.y + k.height / 2f + view().getPaddingTop()};
    }

    /** A finger tap on the key with this code, through the keyboard view's touch handling. */
    public void tap(int code) {
        hold(code, 0);
    }

    /** Holds the key with this code down until the keyboard's long press fires. */
    public void longPress(int code) {
        hold(code, 1000);
    }

    private void hold(int code, long ms) {
        float[] p = centre(code);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, t, p[0], p[1]);
        if (ms > 0) ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        touch(MotionEvent.ACTION_UP, t, p[0], p[1]);
        ShadowLooper.idleMainLooper();
    }

    public void touch(int action, long downTime, float x, float y) {
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view().dispatchTouchEvent(e);
        e.recycle();
    }
}
