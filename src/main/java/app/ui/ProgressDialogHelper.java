/*
 * Manages one shared progress dialog held in a static field. showProgress creates the dialog or
 * updates and reshows the existing one. hideProgress keeps it for reuse, while dismissProgress and
 * createProgress discard it, so the next show builds a fresh dialog.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogHelper {
    private static ProgressDialog dialog;

    public static ProgressDialog showProgress(Context context, String title, String message) {
        if (dialog == null) {
            createProgress(context, title, message);
        } else {
            dialog.setMessage(message);
            dialog.setTitle(title);
            dialog.show();
        }
        return dialog;
    }

    public static void dismissProgress() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field after dismissing makes the next showProgress build a new dialog
            // instead of reshowing this one.
            dialog = null;
        }
    }

    public static void setMessage(String message) {
        if (dialog != null) {
            dialog.setMessage(message);
        }
    }

    public static ProgressDialog createProgress(Context context, String title, String message) {
        dismissProgress();
        // Shows an indeterminate dialog that the user cannot cancel, after the call above has
        // dismissed any previous one.
        dialog = ProgressDialog.show(context, title, message, true, false);
        return dialog;
    }

    public static void hideProgress() {
        if (dialog != null) {
            dialog.hide();
        }
    }
}
