/*
 * Logs errors under a tag set through setTag, each prefixed with a fixed-width bracketed name;
 * setLevel does nothing.
 */
package app.ui.log;

import android.util.Log;

public class AppLog {
    private static String tag = "";
    public static void setLevel(int level) {
    }
    public static void setTag(String tag) {
        AppLog.tag = tag;
    }
    public static void logError(String name, String message) {

        Log.e(tag, formatMessage(name, message));
    }

    private static String formatMessage(String name, String message) {
        if (name.length() > 20) name = name.substring(0, 20);
        // Names are cut to 20 chars, so with brackets they take at most 22 and stay aligned; "Net"
        // becomes "[Net]" padded to 22 chars plus a space.
        name = String.format("%-22s ", "[" + name + "]");
        return name + message;
    }
}
