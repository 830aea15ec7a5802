package app.addons;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.ui.XmlParserUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The items of one add-on kind, read from the app's built-in XML list: a root tag holding one item
 * tag per item. Each item tag gives its key in the attribute id, and optionally its number (index,
 * by default its place in the list), languageCode and a qwerty layout (qwerty, a resource
 * reference); the subclass reads the rest of the attributes in createItem.
 */
public abstract class BaseItems<T extends BaseItem> {

    private static final String TAG = "BaseItems";

    /**
     * Preference id of this kind, and the broadcast action and meta-data name under which other
     * packages would offer items of it.
     */
    protected final String prefId;
    protected final String pluginAction;
    protected final String pluginMetaData;
    private final String xmlRootTag;
    private final String xmlItemTag;
    private final int builtInXmlResId;
    /**
     * When true the items are read once and kept; otherwise every getItems reads them again.
     */
    private final boolean cacheItems;
    private ArrayList<T> items;

    protected BaseItems(String prefId, String pluginAction, String pluginMetaData, String xmlRootTag,
                        String xmlItemTag, int builtInXmlResId, boolean cacheItems) {
        this.prefId = prefId;
        this.pluginAction = pluginAction;
        this.pluginMetaData = pluginMetaData;
        this.xmlRootTag = xmlRootTag;
        this.xmlItemTag = xmlItemTag;
        this.builtInXmlResId = builtInXmlResId;
        this.cacheItems = cacheItems;
    }

    protected abstract T createItem(Context context, Context packageContext, String key, int itemNumber,
                                    String languageCode, int qwerty, AttributeSet attrs);

    public synchronized ArrayList<T> getItems(Context context) {
        if (items != null && cacheItems) {
            return items;
        }
        ArrayList<T> loaded = new ArrayList<>();
        XmlResourceParser parser = context.getResources().getXml(builtInXmlResId);
        try {
            XmlParserUtils.expectStartTag(parser, xmlRootTag);
            int itemNumber = 0;
            while (true) {
                XmlParserUtils.skipToStartTag(parser);
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    break;
                }
                if (!xmlItemTag.equals(parser.getName())) {
                    continue;
                }
                itemNumber++;
                AttributeSet attrs = Xml.asAttributeSet(parser);
                String key = attrs.getAttributeValue(null, "id");
                int number = attrs.getAttributeIntValue(null, "index", itemNumber);
                String languageCode = attrs.getAttributeValue(null, "languageCode");
                int qwerty = attrs.getAttributeResourceValue(null, "qwerty", -1);
                loaded.add(createItem(context, context, key, number, languageCode, qwerty, attrs));
            }
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, "Reading the " + xmlRootTag + " of " + prefId + " failed", e);
        } finally {
            parser.close();
        }
        items = loaded;
        return items;
    }
}
