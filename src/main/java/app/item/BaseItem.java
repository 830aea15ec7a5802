package app.item;

import android.content.Context;

/**
 * Base of the predicted phrase items: the text it matches in a language and the phrase predicted
 * after it.
 */
public abstract class BaseItem {
    protected final Context context;
    protected final Context appContext;
    protected final String matchingString;
    protected final int languageCode;
    protected final String nextPredictedPhrase;
    protected final int nextPredictedPhraseType;

    protected BaseItem(Context context, Context appContext, String matchingString, int languageCode,
                       String nextPredictedPhrase, int nextPredictedPhraseType) {
        this.context = context;
        this.appContext = appContext;
        this.matchingString = matchingString;
        this.languageCode = languageCode;
        this.nextPredictedPhrase = nextPredictedPhrase;
        this.nextPredictedPhraseType = nextPredictedPhraseType;
    }
}
