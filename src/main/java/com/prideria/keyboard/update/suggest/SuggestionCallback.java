/*
 * Receives suggestions from a word query: each word as it is read, then the full list.
 */
package com.prideria.keyboard.update.suggest;

import java.util.ArrayList;

public interface SuggestionCallback {
	void onResult(ArrayList<CharSequence> results);

	void onProgress(String word);
}
