package app.keyboard.core.input;

/**
 * Hardware meta key handling of the keyboard.
 */
public interface MetaKeyHandler {

    /**
     * What the keyboard asks about the hardware key being handled and the meta keys held with it
     * (keyboard.metakey.MetaKeyTracker answers).
     */
    interface MetaKeyCallback {
        void setKeyCode(int keyCode);

        boolean isShiftPressed();

        int getKeyCode();

        boolean isAltPressed();
    }
}
