/*
 * Advances an XmlPullParser to its next start tag. skipToStartTag stops quietly at end of
 * document. expectStartTag also checks the tag's name and throws XmlPullParserException when no
 * start tag is found or the name differs.
 */
package app.ui;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserUtils {
    public static final void skipToStartTag(XmlPullParser parser)
            throws IOException, XmlPullParserException {
        int event;
        // next() runs before the first test, so a parser already on a start tag moves past it.
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
    }

    public static final void expectStartTag(XmlPullParser parser, String elementName)
            throws IOException, XmlPullParserException {
        int event;
        do {
            event = parser.next();
        } while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT);
        if (event != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // The name comparison is exact and case-sensitive.
        if (!parser.getName().equals(elementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                    + ", expected " + elementName);
        }
    }
}
