package app.phrase;

import android.content.Context;

import app.item.BaseItem;

/**
 * Phrase item that adds a fixed level and count to the BaseItem fields.
 */
public class PhraseEntry extends BaseItem {
    private final int level;
    private final int count;

    public PhraseEntry(Context context, Context appContext, String matchingString, int languageCode, int level, int count,
                       String nextPredictedPhrase, int nextPredictedPhraseType) {
        super(context, appContext, matchingString, languageCode, nextPredictedPhrase, nextPredictedPhraseType);
        this.level = level;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int getLevel() {
        return level;
    }
}
