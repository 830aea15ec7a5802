/*
 * Runs Shift, Alt and Sym through a sticky-modifier state machine packed into one long. Each
 * modifier keeps its plain bit plus copies at offsets 8, 24, 32 and 40, and onKeyDown and onKeyUp
 * move it between states on press and release. One tap leaves a modifier on, a second tap locks
 * it, and a third turns it off. getModifierFlag reads the outcome, and normalize changes held or
 * once-tapped modifiers.
 */
package keyboard.metakey;

import android.text.NoCopySpan;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;

public abstract class MetaKeys {

    /**
     * Checks the offset-8 copy before the plain bit. A modifier with both set reports lockedFlag,
     * one with only the plain bit reports pressedFlag, and otherwise the result is 0.
     */
    private static int resolveFlag(long state, int flag, int pressedFlag, int lockedFlag) {
        if ((state & (flag << Constants.META_STICKY_SHIFT)) != 0) {
            return lockedFlag;
        } else if ((state & flag) != 0) {
            return pressedFlag;
        } else {
            return 0;
        }
    }

    // 0 = off, 1 = on, 2 = locked
    public static final int getModifierFlag(long metaState, int modifier) {
        // Matches exact values only, so any other modifier, including a combination such as Shift
        // together with Alt, returns 0.
        switch (modifier) {
            case Constants.META_SHIFT:
            case Constants.META_ALT:
            case Constants.META_SYM:
                return resolveFlag(metaState, modifier, 1, 2);
            default:
                return 0;
        }
    }

    public static long normalize(long metaState) {
        metaState = applyModifier(metaState, Constants.META_SHIFT, Constants.META_MASK_SHIFT);
        metaState = applyModifier(metaState, Constants.META_ALT, Constants.META_MASK_ALT);
        metaState = applyModifier(metaState, Constants.META_SYM, Constants.META_MASK_SYM);

        return metaState;
    }

    /**
     * Handles one modifier at a time. A held modifier (offset 32) becomes its plain bit plus
     * offset 24, so its release clears it entirely. A once-tapped modifier (offset 40) is cleared,
     * and a locked one (offset 8) is left as it is.
     */
    private static long applyModifier(long metaState, int modifier, long mask) {
        if ((metaState & ((long) modifier << Constants.META_PRESSED_SHIFT)) != 0) {
            metaState &= ~mask;
            metaState |= modifier;
            metaState |= (long) modifier << Constants.META_LOCK_SHIFT;
        } else if ((metaState & ((long) modifier << Constants.META_LOCKED_SHIFT)) != 0) {
            metaState &= ~mask;
        }

        return metaState;
    }

    /**
     * Left and right keys map to the same modifier, and KEYCODE_NUM counts as Alt. Any other key
     * code returns the state unchanged.
     */
    public static long onKeyDown(long metaState, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                metaState = pressModifier(metaState, Constants.META_SHIFT, Constants.META_MASK_SHIFT);
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_NUM:
                metaState = pressModifier(metaState, Constants.META_ALT, Constants.META_MASK_ALT);
                break;
            case KeyEvent.KEYCODE_SYM:
                metaState = pressModifier(metaState, Constants.META_SYM, Constants.META_MASK_SYM);
                break;
        }
        return metaState;
    }

    /**
     * Does nothing while the modifier is held (offset 32) or after normalize (offset 24). From off
     * it sets the plain bit and offset 32; from once-tapped (offset 40) it moves to the plain bit
     * plus offset 8; from locked (offset 8) it clears everything. For example, Shift starting at 0
     * through down, up, down, up, down gives getModifierFlag results 1, 1, 2, 2, 0.
     */
    private static long pressModifier(long metaState, int modifier, long mask) {
        if ((metaState & ((long) modifier << Constants.META_PRESSED_SHIFT)) == 0) {
            if ((metaState & ((long) modifier << Constants.META_LOCKED_SHIFT)) != 0) {
                metaState &= ~mask;
                metaState |= modifier;
                metaState |= (long) modifier << Constants.META_STICKY_SHIFT;
            } else if ((metaState & ((long) modifier << Constants.META_LOCK_SHIFT)) == 0) {
                if ((metaState & ((long) modifier << Constants.META_STICKY_SHIFT)) != 0) {
                    metaState &= ~mask;
                } else {
                    metaState |= modifier;
                    metaState |= (long) modifier << Constants.META_PRESSED_SHIFT;
                    metaState &= ~((long) modifier << Constants.META_LOCKED_SHIFT);
                }
            }
        }

        return metaState;
    }

    /**
     * Uses the same key-code grouping as onKeyDown, so both halves of a keystroke reach the same
     * modifier.
     */
    public static long onKeyUp(long metaState, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_SHIFT_LEFT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                metaState = releaseModifier(metaState, Constants.META_SHIFT, Constants.META_MASK_SHIFT);
                break;
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_NUM:
                metaState = releaseModifier(metaState, Constants.META_ALT, Constants.META_MASK_ALT);
                break;
            case KeyEvent.KEYCODE_SYM:
                metaState = releaseModifier(metaState, Constants.META_SYM, Constants.META_MASK_SYM);
                break;
        }

        return metaState;
    }

    /**
     * If normalize ran while the key was held (offset 24), release turns the modifier off. A plain
     * press instead moves from offset 32 to offset 40 and keeps the plain bit, so the modifier
     * stays on after release.
     */
    private static long releaseModifier(long metaState, int modifier, long mask) {
        if ((metaState & ((long) modifier << Constants.META_LOCK_SHIFT)) != 0) {
            metaState &= ~mask;
        } else if ((metaState & ((long) modifier << Constants.META_PRESSED_SHIFT)) != 0) {
            metaState |= modifier;
            metaState |= (long) modifier << Constants.META_LOCKED_SHIFT;
            metaState &= ~((long) modifier << Constants.META_PRESSED_SHIFT);
        }
        return metaState;
    }


    /**
     * Each mask combines a modifier's plain bit with its copies at all four offsets, so clearing
     * with the mask's complement resets only that modifier and leaves the other two intact.
     */
    private static class Constants {
        public static final int META_SHIFT = MetaKeyKeyListener.META_SHIFT_ON;
        public static final int META_ALT = MetaKeyKeyListener.META_ALT_ON;
        public static final int META_SYM = MetaKeyKeyListener.META_SYM_ON;

        // bit offsets of the per-modifier state flags inside the meta state
        public static final int META_PRESSED_SHIFT = 32;
        public static final int META_LOCKED_SHIFT = 40;
        public static final int META_LOCK_SHIFT = 24;
        public static final int META_STICKY_SHIFT = 8; // set while the modifier stays locked on

        public static final long META_MASK_SHIFT = MetaKeyKeyListener.META_SHIFT_ON | (((long)MetaKeyKeyListener.META_SHIFT_ON) << META_PRESSED_SHIFT)
                | (((long)MetaKeyKeyListener.META_SHIFT_ON) << META_LOCKED_SHIFT) | (((long)MetaKeyKeyListener.META_SHIFT_ON) << META_LOCK_SHIFT)
                | (((long)MetaKeyKeyListener.META_SHIFT_ON) << META_STICKY_SHIFT); // Shift mask
        public static final long META_MASK_ALT = MetaKeyKeyListener.META_ALT_ON | (((long)MetaKeyKeyListener.META_ALT_ON) << META_PRESSED_SHIFT)
                | (((long)MetaKeyKeyListener.META_ALT_ON) << META_LOCKED_SHIFT) | (((long)MetaKeyKeyListener.META_ALT_ON) << META_LOCK_SHIFT)
                | (((long)MetaKeyKeyListener.META_ALT_ON) << META_STICKY_SHIFT); // Alt mask
        public static final long META_MASK_SYM = MetaKeyKeyListener.META_SYM_ON | (((long)MetaKeyKeyListener.META_SYM_ON) << META_PRESSED_SHIFT)
                | (((long)MetaKeyKeyListener.META_SYM_ON) << META_LOCKED_SHIFT) | (((long)MetaKeyKeyListener.META_SYM_ON) << META_LOCK_SHIFT)
                | (((long)MetaKeyKeyListener.META_SYM_ON) << META_STICKY_SHIFT); // Sym mask
    }

    static {
        new NoCopySpan.Concrete();
        new NoCopySpan.Concrete();
        new NoCopySpan.Concrete();
        new NoCopySpan.Concrete();
    }

}
