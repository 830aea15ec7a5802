/*
 * Shows a long-duration snackbar over the activity's content view with a green background and
 * white message text, and returns it so the caller can adjust or dismiss it.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import com.prideria.keyboard.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackbarHelper {
    public static Snackbar showGreenSnackbar(Activity activity, String message) {
        // The snackbar is created with empty text; the message and its colour are then set on the
        // text view looked up below.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
        Snackbar.SnackbarLayout snackbarView = (Snackbar.SnackbarLayout) snackbar.getView();
        snackbarView.setBackgroundColor(Color.parseColor("#009900"));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setText(message);
        snackbar.show();
        return snackbar;
    }
}
