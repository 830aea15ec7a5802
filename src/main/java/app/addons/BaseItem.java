package app.addons;

import android.content.Context;

/**
 * One add-on item read from an XML list (see {@link BaseItems}), known by its key.
 */
public abstract class BaseItem {
    protected final Context appContext;
    /**
     * The context whose resources hold the item's resource ids.
     */
    protected final Context creatorContext;
    private final String key;
    protected final int itemNumber;
    protected final String languageCode;
    protected final int qwertyResId;

    protected BaseItem(Context appContext, Context creatorContext, String key, int itemNumber,
                       String languageCode, int qwertyResId) {
        this.appContext = appContext;
        this.creatorContext = creatorContext;
        this.key = key;
        this.itemNumber = itemNumber;
        this.languageCode = languageCode;
        this.qwertyResId = qwertyResId;
    }

    public String getKey() {
        return key;
    }
}
