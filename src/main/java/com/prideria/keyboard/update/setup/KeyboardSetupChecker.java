package com.prideria.keyboard.update.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells whether this keyboard is enabled and chosen, and builds the dialog that leads the user to
 * the input method settings.
 */
public class KeyboardSetupChecker {

    private static final String SERVICE_NAME = "com.prideria.keyboard.app.SoftKeyboard";
    private static final String COMPONENT_NAME = "com.prideria.keyboard/.app.SoftKeyboard";

    /**
     * True when this keyboard is among the enabled input methods and is the default one.
     */
    public static boolean isSetupComplete(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean enabled = false;
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (SERVICE_NAME.equals(info.getServiceName())) {
                enabled = true;
                break;
            }
        }
        return enabled && COMPONENT_NAME.equals(
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    /**
     * The setup dialog: its button opens the system's input method settings.
     */
    public static Dialog createSetupDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Set up the keyboard");
        builder.setMessage("Enable this keyboard in the input method settings, then choose it as your keyboard.");
        builder.setCancelable(false);
        builder.setPositiveButton("Open settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
            }
        });
        return builder.create();
    }
}
