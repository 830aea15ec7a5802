/*
 * Holds the resources of one quick-text key, read once in the constructor from the resources of
 * the context that declared it. A key either names a popup keyboard or, when that id is not
 * positive, carries parallel arrays of popup texts and outputs plus optional icon ids. The getters
 * only hand back what the constructor stored.
 */
package app.quicktext;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import app.addons.BaseItem;

public class QuickTextKey extends BaseItem {

    private String defaultLabel;

    private int iconPreviewId;
    private int keyIconId;
    private String keyLabel;

    private int popupKeyboardId;
    /**
     * Null unless the list popup is used and an icon array resource was given; entries that are
     * not resource references hold -1.
     */
    private int[] popupListIconIds;
    private String[] popupListOutputs;
    private String[] popupListTexts;

    public QuickTextKey(Context appContext, Context creatorContext, String key, int itemNumber, int popupKeyboardId, int popupListTextResId, int popupListOutputResId,
                        int popupListIconsResId, int keyIconResId, int keyLabelResId, int keyOutputTextResId, int iconPreviewResId, String languageCode, int qwertyResId) {
        super(appContext, creatorContext, key, itemNumber, languageCode, qwertyResId);
        Resources resources = creatorContext.getResources();
        this.popupKeyboardId = popupKeyboardId;
        // The popup lists are loaded only when there is no popup keyboard, so on a key that has
        // one, the three list getters return null.
        if (!hasPopupKeyboard()) {
            popupListTexts = resources.getStringArray(popupListTextResId);
            popupListOutputs = resources.getStringArray(popupListOutputResId);
            if (popupListIconsResId > 0) {
                TypedArray popupListIconsArray = resources.obtainTypedArray(popupListIconsResId);
                popupListIconIds = new int[popupListIconsArray.length()];
                for (int i = 0; i < popupListIconIds.length; i++) {
                    popupListIconIds[i] = popupListIconsArray.getResourceId(i, -1);
                }
                // The ids were copied out before the TypedArray is recycled, so nothing reads it
                // afterwards.
                popupListIconsArray.recycle();
            }
        }
        this.keyIconId = keyIconResId;
        this.defaultLabel = "\uD83D\uDE06";
        // A non-positive id, such as the -1 the parser passes for a missing attribute, leaves the
        // label null.
        this.keyLabel = (keyOutputTextResId > 0) ? resources.getString(keyOutputTextResId) : null;
        this.iconPreviewId = iconPreviewResId;
    }

    public int getIconPreviewId() {
        return iconPreviewId;
    }

    public int getKeyIconId() {
        return keyIconId;
    }

    public String getDefaultLabel() {
        return defaultLabel;
    }

    public String getKeyLabel() {
        return keyLabel;
    }

    public int getPopupKeyboardId() {
        return popupKeyboardId;
    }

    public int[] getPopupListIconIds() {
        return popupListIconIds;
    }

    public String[] getPopupListTexts() {
        return popupListTexts;
    }

    public String[] getPopupListOutputs() {
        return popupListOutputs;
    }

    /**
     * Only positive ids count as a popup keyboard; 0 and the -1 default do not.
     */
    public boolean hasPopupKeyboard() {
        return popupKeyboardId > 0;
    }
}
