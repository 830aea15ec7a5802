/*
 * Offers a layout hook whose body is empty, so calling it changes nothing.
 */
package app.ui;

import android.content.Context;
import android.view.ViewGroup;

public class LayoutHelper {
    public static void configureLayout(ViewGroup parentView, Context context) {
    }
}
