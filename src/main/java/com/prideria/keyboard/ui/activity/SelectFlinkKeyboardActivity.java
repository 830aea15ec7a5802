/*
 * Waits for this app's keyboard to become the system's default input method, then opens
 * MainActivity and closes itself. The button brings up the system input-method picker. When focus
 * comes back, onWindowFocusChanged checks the secure setting right away and, if that fails, once
 * more after 300 ms. It moves on only when the keyboard is the default and the window has focus.
 */
package com.prideria.keyboard.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.prideria.keyboard.R;

public class SelectFlinkKeyboardActivity extends Activity implements View.OnClickListener {

    /**
     * If the first check fails, a CountDownTimer whose duration and interval are both 300 ms runs
     * a single retry in onFinish; onTick does nothing. The retry uses the hasFocus value captured
     * when it was scheduled.
     */
    private void scheduleKeyboardCheck(final boolean hasFocus) {
        if (!launchMainIfEnabled(hasFocus)) {
            new CountDownTimer(300, 300) {
                public void onFinish() {
                    launchMainIfEnabled(hasFocus);
                }

                public void onTick(final long millisUntilFinished) {
                }
            }.start();
        }
    }

    /**
     * Calls equals on the literal component name, so a null setting simply gives false.
     */
    private boolean isFlinkKeyboardDefault() {
        return "com.prideria.keyboard/.app.SoftKeyboard"
                .equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    /**
     * Starting MainActivity and finishing this one happen together, so a successful check leaves
     * only the settings screen.
     */
    private boolean launchMainIfEnabled(final boolean hasFocus) {
        if (isFlinkKeyboardDefault() && hasFocus) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return false;
    }

    public void onClick(final View view) {
        if (view.getId() == R.id.howto_button_switch_to_smartkey) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
        }
    }

    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_welcome_select);
        findViewById(R.id.howto_button_switch_to_smartkey).setOnClickListener(this);
    }

    public void onWindowFocusChanged(final boolean hasFocus) {
        scheduleKeyboardCheck(hasFocus);
    }
}
