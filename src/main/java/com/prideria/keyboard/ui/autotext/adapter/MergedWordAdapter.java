/*
 * Presents two lists as one adapter, commands first and extra words after, and deletes a selected
 * row by submitting a delete request that matches the word's id. removeSelectedItem picks the list
 * from the combined position and calls removeCommand or removeExtraWord. Each of these builds a
 * request that does not need the network, submits it to its own requester from the shared pool,
 * and drops the row and its selection flag only when the result code is 1. getCount, getFixedCount
 * and getItem all derive positions from the command list's current size, so removing a command
 * moves every extra word up one position.
 */
package com.prideria.keyboard.ui.autotext.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.model.Translation;
import app.request.ServiceRequesterPool;
import app.request.model.DeleteRequest;
import app.ui.MainHandler;

import java.util.ArrayList;

/**
 * Shows commands (the base items) followed by extra words as one list. Combined position p maps
 * to items[p] below items.size() and to extraWords[p - items.size()] from there on.
 */
public class MergedWordAdapter extends SelectableWordAdapter<BaseModel> {

	/**
	 * Second source, shown after the commands; getCount and removeSelectedItem treat a null list
	 * as empty.
	 */
	private final ArrayList<BaseModel> extraWords;


	public MergedWordAdapter(Context context, ArrayList<BaseModel> commands,
							 ArrayList<BaseModel> extraWords) {
		super(context, commands);
		this.extraWords = extraWords;
	}

	/**
	 * Deletes a command by id; the row and flag are removed only in the callback, so a failed
	 * delete leaves the list and selection states unchanged.
	 */
	private void removeCommand(Context context, final int position, BaseModel word,
								final ArrayList<Boolean> selectedStates) {

		DeleteRequest.DeleteRequestBuilder requestBuilder = new DeleteRequest.DeleteRequestBuilder();
		requestBuilder.setRequiresNetwork(false);
		requestBuilder.setSelection("_id=?");
		// The id is turned into a string for the _id=? selection, so id 42 is sent as "42".
		requestBuilder.setSelectionArgs(new String[]{word.getId() + ""});

		// Results are delivered through the MainHandler instance, so the list edits and
		// notifyDataSetChanged below run on that handler's thread.
		ResultReceiver deleteReceiver = new ResultReceiver(MainHandler.getInstance()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				if (resultCode != 1) {
					// failed
					return;
				}

				items.remove(position);
				// Flags are indexed by combined position, so removing the same position from both
				// keeps them aligned.
				selectedStates.remove(position);
				notifyDataSetChanged();
			}
		};

		requestBuilder.setResultReceiver(deleteReceiver);

		DeleteRequest deleteRequest = requestBuilder.build();
		// Command deletes go to requester 2 of the pool, while extra-word deletes go to requester
		// 1.
		ServiceRequesterPool.getInstance(context).getRequester(2).submit(deleteRequest);
	}

	private void removeExtraWord(Context context, final int position,
								 BaseModel word, final ArrayList<Boolean> selectedStates) {

		DeleteRequest.DeleteRequestBuilder requestBuilder = new DeleteRequest.DeleteRequestBuilder();
		requestBuilder.setRequiresNetwork(false);
		requestBuilder.setSelection("_id=?");
		requestBuilder.setSelectionArgs(new String[]{word.getId() + ""});

		ResultReceiver deleteReceiver = new ResultReceiver(MainHandler.getInstance()) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {

				if (resultCode != 1) {
					// failed
					return;
				}

				// The combined position becomes an extraWords index by subtracting the command
				// count; with 3 commands, position 5 removes extraWords[2].
				extraWords.remove(position - items.size());
				// The flag list uses the combined position, not the extraWords index computed
				// above.
				selectedStates.remove(position);
				notifyDataSetChanged();
			}
		};

		requestBuilder.setResultReceiver(deleteReceiver);

		DeleteRequest deleteRequest = requestBuilder.build();
		ServiceRequesterPool.getInstance(context).getRequester(1).submit(deleteRequest);
	}

	@Override
	protected void removeSelectedItem(int position, ArrayList<Boolean> selectedStates) {

		// Commands fill positions 0 to fixedCount-1; any later position belongs to the extra
		// list.
		int fixedCount = items == null ? 0 : items.size();

		// command
		if (position < fixedCount) {
			removeCommand(context, position, items.get(position), selectedStates);
			return;
		}


		// A position past the commands with no extra list has nothing to delete.
		if (extraWords == null) {
			return;
		}

		// With fixedCount 3, position 4 selects extraWords[1].
		BaseModel word = extraWords.get(position - fixedCount);
		removeExtraWord(context, position, word, selectedStates);
	}

	@Override
	public boolean isCheckable(int pos) {
		// With no command list, every row is checkable.
		if (items == null) {
			return true;
		}

		// only extra words are checkable
		return pos >= items.size();
	}

	@Override
	public String getItemText(int position) {
		// Row text is the model's toString; on an empty adapter getItem returns null, and so does
		// this.
		BaseModel word = getItem(position);
		return word != null ? word.toString() : null;
	}

	@Override
	public int getFixedCount() {
		return items == null ? 0 : items.size();
	}

	public String getPhrase(int position) {
		BaseModel word = getItem(position);

		if (word == null) {
			return null;
		}

		// Only Translation rows carry a phrase, their target; commands and other models yield
		// null.
		if (word instanceof Translation) {
			return ((Translation) word).getTarget();
		}

		return null;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so 3 commands and 5 extra words give 8.
		if (items != null && extraWords != null) {
			return items.size() + extraWords.size();
		} else if (items == null) {
			return extraWords.size();
		} else if (extraWords == null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public BaseModel getItem(int position) {

		// Returns before any list is indexed, so an empty adapter yields null for every position.
		if (getCount() == 0) {
			return null;
		}

		BaseModel word = null;
		int fixedCount = getFixedCount();

		if (position < fixedCount) {
			// command
			word = items.get(position);
		} else if (extraWords.size() > 0) {
			// extra word
			word = extraWords.get(position - fixedCount);
		}
		return word;
	}

}
