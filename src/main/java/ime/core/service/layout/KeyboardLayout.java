package ime.core.service.layout;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * One keyboard layout read from a res/xml keyboard file; its keys are the framework's
 * Keyboard.Key. The service fits it to the settings after loading: a key taken out, the rows split
 * in two halves, the key heights scaled.
 */
public class KeyboardLayout extends Keyboard {

    public enum Mode { Alphabet, Symbols }

    private String keyboardPrefId = "";
    private float heightFactor = 1f;

    public KeyboardLayout(Context context, int xmlRes) {
        super(context, xmlRes);
    }

    public KeyboardLayout(Context context, int xmlRes, String keyboardPrefId) {
        this(context, xmlRes);
        this.keyboardPrefId = keyboardPrefId;
    }

    /**
     * "keyboard_" + the layout id for the alphabet layouts, the preference that enables them.
     */
    public String getKeyboardPrefId() {
        return keyboardPrefId;
    }

    public void resetShift() {
        setShifted(false);
    }

    /** The first key whose primary code is code, or null. */
    public Key findKey(int code) {
        for (Key key : getKeys()) {
            if (key.codes != null && key.codes.length > 0 && key.codes[0] == code) return key;
        }
        return null;
    }

    /**
     * Takes the key with this code out; the key right of it in its row (the space bar) grows over
     * its place.
     */
    public void removeKey(int code) {
        Key key = findKey(code);
        if (key == null) return;
        Key right = null;
        for (Key k : getKeys()) {
            if (k.y == key.y && k.x > key.x && (right == null || k.x < right.x)) right = k;
        }
        if (right != null) {
            right.width = right.x + right.width - key.x;
            right.x = key.x;
        }
        getKeys().remove(key);
    }

    /**
     * Splits every row in two halves with a gap of a sixth of the width between them: a key whose
     * centre is right of the middle moves right by the gap; a wide key across the middle (the space
     * bar) grows over it.
     */
    public void split() {
        int width = getMinWidth();
        int gap = width / 6;
        float scale = (width - gap) / (float) width;
        for (Key key : getKeys()) {
            int left = key.x;
            int right = key.x + key.width;
            key.x = Math.round(left * scale);
            key.width = Math.round(right * scale) - key.x;
            if (left < width / 2 && right > width / 2 && right - left >= width / 4) key.width += gap;
            else if (left + right >= width) key.x += gap;
        }
    }

    /** Scales the height and the top of every key, and the keyboard's height, by factor. */
    public void scaleHeight(float factor) {
        heightFactor = factor;
        for (Key key : getKeys()) {
            key.y = Math.round(key.y * factor);
            key.height = Math.round(key.height * factor);
        }
    }

    @Override
    public int getHeight() {
        return Math.round(super.getHeight() * heightFactor);
    }

    /** Sets the label of the key with this code. */
    public void setKeyLabel(int code, CharSequence label) {
        Key key = findKey(code);
        if (key != null) key.label = label;
    }
}
