/*
 * Lazily creates one shared Handler; the no-argument Handler constructor binds it to the Looper of
 * whichever thread first calls getInstance.
 */
package app.ui;

import android.os.Handler;

public class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {

    }

    public static MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }

        return instance;
    }
}
