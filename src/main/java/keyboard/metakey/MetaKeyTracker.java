/*
 * Records the key code and meta state of the latest key event and answers the MetaKeyCallback
 * queries from them. update takes both from a KeyEvent and clears locked. setKeyCode replaces only
 * the key code and sets locked, which stays set until the next update.
 */
package keyboard.metakey;

import android.text.method.MetaKeyKeyListener;
import android.view.KeyEvent;

import app.keyboard.core.input.MetaKeyHandler;

public class MetaKeyTracker implements MetaKeyHandler.MetaKeyCallback {

    private int keyCode = 0;
    private boolean locked = false;
    private long metaState;

    @Override
    public void setKeyCode(int keyCode) {
        locked = true;
        this.keyCode = keyCode;
    }

    public void update(KeyEvent keyEvent, long metaState) {
        locked = false;
        keyCode = keyEvent.getKeyCode();
        this.metaState = metaState;
    }

    @Override
    public boolean isShiftPressed() {
        // A cap-locked state counts as Shift pressed.
        return (MetaKeyKeyListener.getMetaState(metaState) & (MetaKeyKeyListener.META_SHIFT_ON | MetaKeyKeyListener.META_CAP_LOCKED)) != 0;
    }

    @Override
    public int getKeyCode() {
        return keyCode;
    }

    @Override
    public boolean isAltPressed() {
        // A locked Alt counts as Alt pressed.
        return (MetaKeyKeyListener.getMetaState(metaState) & (MetaKeyKeyListener.META_ALT_ON | MetaKeyKeyListener.META_ALT_LOCKED)) != 0;
    }

    public boolean isLocked() {
        return locked;
    }
}
