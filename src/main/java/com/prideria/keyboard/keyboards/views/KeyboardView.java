package com.prideria.keyboard.keyboards.views;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;

import java.util.List;

/**
 * The framework keyboard view with index access to the keys and a detector that finds the key
 * under a touch point.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {
    private final KeyDetector keyDetector = new KeyDetector(this);

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The key at index in the current keyboard's key list, or null when there is none. */
    public Keyboard.Key getKey(int index) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null || index < 0 || index >= keyboard.getKeys().size()) return null;
        return keyboard.getKeys().get(index);
    }

    public KeyDetector getKeyDetector() {
        return keyDetector;
    }

    public static class KeyDetector {
        private final KeyboardView view;

        public KeyDetector(KeyboardView view) {
            this.view = view;
        }

        public int getKeyIndex(int x, int y, long eventTime) {
            return getKeyIndex(x, y);
        }

        /**
         * Index of the key whose bounds hold the point, else of the nearest key within the
         * keyboard's proximity distance; -1 when none. The point is in view coordinates, the keys
         * are laid out inside the view's padding.
         */
        public int getKeyIndex(int x, int y) {
            Keyboard keyboard = view.getKeyboard();
            if (keyboard == null) return -1;
            x -= view.getPaddingLeft();
            y -= view.getPaddingTop();
            List<Keyboard.Key> keys = keyboard.getKeys();
            int nearest = -1;
            int nearestDistance = Integer.MAX_VALUE;
            for (int index : keyboard.getNearestKeys(x, y)) {
                Keyboard.Key key = keys.get(index);
                if (key.isInside(x, y)) return index;
                int distance = key.squaredDistanceFrom(x, y);
                if (distance < nearestDistance) {
                    nearest = index;
                    nearestDistance = distance;
                }
            }
            return nearest;
        }
    }
}
