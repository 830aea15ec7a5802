package ime.core.service;

/**
 * Takes the suggestion that the user picks from the candidate strip.
 */
public interface SuggestionSink {

    /** The suggestion at index of the strip replaces the word before the cursor. */
    void pickSuggestion(int index);
}
