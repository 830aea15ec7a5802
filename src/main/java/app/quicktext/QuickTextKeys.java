/*
 * Loads the quick-text keys declared in the app's XML and in add-on packages through the shared
 * item loader, and tracks which one the user has active. createItem turns each XML entry into a
 * QuickTextKey after checking its attributes. getActiveQuickTextKey matches the stored preference
 * against the loaded list and falls back to the first entry.
 */
package app.quicktext;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import app.addons.BaseItems;

import com.prideria.keyboard.R;

import java.util.ArrayList;

public class QuickTextKeys extends BaseItems<QuickTextKey> {

    /**
     * Single eager instance used by the static lookup; the private constructor keeps other
     * instances from being made.
     */
    private final static QuickTextKeys instance = new QuickTextKeys();

    private QuickTextKeys() {
        super("FLINKEY_QKF", "com.prideria.keyboard.plugin.QUICK_TEXT_KEY", "com.prideria.keyboard.plugindata.quicktextkeys",
                "QuickTextKeys", "QuickTextKey", R.xml.quick_text_keys, true);
    }

    public static QuickTextKey getActiveQuickTextKey(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.settings_key_active_quick_text_key);
        String value = sharedPreferences.getString(key, null);
        ArrayList<QuickTextKey> quickTextKeys = instance.getItems(context);
        QuickTextKey quickTextKey = null;
        // A missing preference skips the search and goes straight to the fallback below.
        if (value != null) {
            for (QuickTextKey qtk : quickTextKeys) {
                if (qtk.getKey().equals(value)) {
                    quickTextKey = qtk;
                    break;
                }
            }
        }
        // Reached when nothing is stored or the stored key matches no loaded item; the first item
        // becomes active and is written back so the next call finds it directly. An empty list
        // makes get(0) throw.
        if (quickTextKey == null) {
            quickTextKey = quickTextKeys.get(0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, quickTextKey.getKey());
            // commit writes synchronously and blocks until the preference is stored.
            editor.commit();
        }
        return quickTextKey;
    }

    @Override
    protected QuickTextKey createItem(Context context, Context packageContext, String key, int itemNumber, String languageCode, int qwerty, AttributeSet attributeSet) {
        // -1 marks an absent attribute in every read below, which is the value the validation
        // checks for.
        int popupKeyboardId = attributeSet.getAttributeResourceValue(null, "popupKeyboard", -1);
        int popupListTextId = attributeSet.getAttributeResourceValue(null, "popupListText", -1);
        int popupListOutputId = attributeSet.getAttributeResourceValue(null, "popupListOutput", -1);
        int popupListIconsId = attributeSet.getAttributeResourceValue(null, "popupListIcons", -1);
        int keyIconId = attributeSet.getAttributeResourceValue(null, "keyIcon", -1);
        int keyLabelId = attributeSet.getAttributeResourceValue(null, "keyLabel", -1);
        int keyOutputTextId = attributeSet.getAttributeResourceValue(null, "keyOutputText", -1);
        int iconPreviewId = attributeSet.getAttributeResourceValue(null, "iconPreview", -1);
        // Three rules must hold: a popup keyboard or both list text and list output; an icon or a
        // label; and an output text. For instance, a key with popupListText but neither
        // popupKeyboard nor popupListOutput fails the first rule and throws.
        if (
                (popupKeyboardId == -1 && (popupListTextId == -1 || popupListOutputId == -1)) ||
                        (keyIconId == -1 && keyLabelId == -1) ||
                        keyOutputTextId == -1
                ) {
            throw new RuntimeException(String.format(
                    "Missing details for creating QuickTextKey! prefId %s\n" +
                            "popupKeyboardResId: %d, popupListTextResId: %d, popupListOutputResId: %d, (iconResId: %d, keyLabelResId: %d), keyOutputTextResId: %d",
                    key, popupKeyboardId, popupListTextId, popupListOutputId, keyIconId, keyLabelId, keyOutputTextId));
        }
        return new QuickTextKey(context, packageContext, key, itemNumber,
                popupKeyboardId, popupListTextId, popupListOutputId, popupListIconsId,
                keyIconId, keyLabelId, keyOutputTextId, iconPreviewId, languageCode, qwerty);
    }
}
