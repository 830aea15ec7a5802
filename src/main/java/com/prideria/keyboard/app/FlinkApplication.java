package com.prideria.keyboard.app;

import android.app.Application;
import android.content.SharedPreferences;

import ime.core.service.EditorWrapper;
import lib.keyboard.core.controller.KeyboardController;

import com.prideria.keyboard.update.CrashHandler;

/**
 * The application: the screens hand each stored setting to it, and it passes the setting on to
 * the running keyboard.
 */
public class FlinkApplication extends Application {

    private static FlinkApplication instance;

    /**
     * True while one of the list editors (BaseListActivity) is paused.
     */
    private boolean activityPaused;

    public static FlinkApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CrashHandler.install(this);
    }

    /**
     * Called after a setting was stored under key; the running keyboard, if any, applies it.
     */
    public void onPreferenceChanged(SharedPreferences prefs, String key) {
        EditorWrapper keyboard = KeyboardController.getInstance().getKeyboard();
        if (keyboard != null) {
            keyboard.onPreferenceChanged(prefs, key);
        }
    }

    public void setActivityPaused(boolean paused) {
        activityPaused = paused;
    }
}
