/*
 * Gathers small device checks: the platform SDK level, read once when the class loads, whether a
 * character has right-to-left direction, whether an editor belongs to one messaging package on an
 * old SDK range, and whether the device model matches one of two names.
 */
package app.ui;

import android.os.Build;
import android.view.inputmethod.EditorInfo;

import com.prideria.keyboard.R;

import java.lang.reflect.Field;

public class DeviceCompat {

    private static final int sdkVersion;
    static {
        // The SDK level is read by reflection once, when the class loads, and cached; a thrown
        // exception falls back to 3 and a null field to 1.
        int v;
        try {
            Field field = Build.VERSION.class.getField("SDK_INT");
            if (field != null) {
                v = field.getInt(null);
            } else {
                v = 1;
            }
        } catch (Exception e) {
            v = 3;
        }
        sdkVersion = v;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static boolean isRtlChar(char c) {
        byte directionality = Character.getDirectionality(c);
        return directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING || directionality == Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE;
    }

    public static boolean isMmsField(EditorInfo editorInfo){
        // Matches only when the cached level lies between ECLAIR and ECLAIR_0_1 inclusive; a null
        // editorInfo returns false, while a null packageName would throw NullPointerException.
        if(editorInfo != null && (DeviceCompat.getSdkVersion() <= Build.VERSION_CODES.ECLAIR_0_1) && (DeviceCompat.getSdkVersion() >= Build.VERSION_CODES.ECLAIR)){
            if(editorInfo.packageName.contentEquals("com.android.mms") && editorInfo.fieldId == R.integer.key_code_arrow_right) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLegacyModel(){
        // Lowercasing makes the match ignore case, so a model reported as "Droid" matches.
        String model = Build.MODEL.toLowerCase();
        return (model.equals("milestone") || model.equals("droid"));
    }
}
