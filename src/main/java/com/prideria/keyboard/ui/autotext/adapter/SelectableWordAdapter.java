/*
 * Base list adapter that renders each word in a row with a checkbox and keeps per-row selection in
 * a Boolean list parallel to the adapter positions. enableSelection must run first: it sets the
 * mode and fills selectedStates with false for each row, or empties it when disabling, and until
 * then isSelected, setSelected and removeItem do nothing. getView shows the checkbox only in
 * selection mode on checkable rows and writes its checked state back into selectedStates.
 * Subclasses supply row text and deletion, and receive the same flag list so they can update it.
 */
package com.prideria.keyboard.ui.autotext.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.prideria.keyboard.R;
import com.prideria.keyboard.model.BaseModel;

import java.util.ArrayList;

public abstract class SelectableWordAdapter<T extends BaseModel> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> items;

	private boolean selectionMode;
	/**
	 * One flag per combined position; null until enableSelection first runs, then cleared and
	 * refilled on each later call.
	 */
	private ArrayList<Boolean> selectedStates;
	private LayoutInflater inflater;

	public SelectableWordAdapter(Context context, ArrayList<T> words) {
		this.context = context;
		this.items = words;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public boolean isCheckable(int pos) {
		return true;
	}

	public abstract String getItemText(int position);

	/**
	 * By default a word adaptor has no second datasource.
	 */
	public int getFixedCount() {
		return 0;
	}

	/**
	 * Implementations delete the row at position and remove the matching entry from
	 * selectedStates.
	 */
	protected abstract void removeSelectedItem(int position, ArrayList<Boolean> selectedStates);

	/**
	 * Does nothing while selection is not enabled (its states are missing or emptied), because
	 * subclasses remove the matching entry from selectedStates.
	 */
	public void removeItem(int position) {
		if (selectedStates == null || selectedStates.isEmpty()) {
			return;
		}

		removeSelectedItem(position, selectedStates);
	}

	private boolean isIndexInRange(int position, int itemCount) {
		// Also false while selection is not enabled (no states, or emptied when disabled), so
		// isSelected reports false and setSelected is ignored until then.
		if (itemCount < 0 || selectedStates == null) {
			return false;
		} else {
			// The position must fit both the row count and the flag list, which can differ after
			// rows change; with 5 rows but 4 flags, position 4 is rejected.
			if (position < 0 || position >= itemCount || position >= selectedStates.size()) {
				return false;
			}
		}
		return true;
	}

	boolean isSelected(int position) {
		if (!isIndexInRange(position, getCount())) {
			return false;
		}
		return selectedStates.get(position);
	}

	void setSelected(int position, boolean isSelected) {
		if (!isIndexInRange(position, getCount())) {
			return;
		}
		selectedStates.set(position, isSelected);
		notifyDataSetInvalidated();
	}

	public void setSelectionMode(boolean editMode) {
		this.selectionMode = editMode;
	}

	public void enableSelection(boolean enable, int itemCount) {
		// A count of zero or less leaves both the mode and the states unchanged, so selection
		// cannot be toggled on an empty list.
		if (itemCount <= 0) {
			return;
		}

		setSelectionMode(enable);

		if (selectedStates == null) {
			selectedStates = new ArrayList<>();
		} else {
			// Clearing keeps the same list object, so references held through getSelectedStates
			// still see the new flags.
			selectedStates.clear();
		}

		// Disabling leaves the list empty, which isIndexInRange and removeItem treat as selection
		// being off.
		if (enable) {
			for (int i = 0; i < itemCount; i++) {
				selectedStates.add(false);
			}
		}
		notifyDataSetInvalidated();
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public ArrayList<Boolean> getSelectedStates() {
		return selectedStates;
	}

	public void enableSelectionForAll(boolean enable) {
		enableSelection(enable, getCount());
	}

	/**
	 * Rows after the fixed part; with 3 commands and 5 extra words this gives 8 - 3 = 5.
	 */
	public int getSecondaryCount() {
		return getCount() - getFixedCount();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View row, ViewGroup viewGroup) {

		// Rows may be recycled, so the text, checkbox visibility and listener are set again on
		// every call.
		if (row == null) {
			row = inflater.inflate(R.layout.auto_text_word_row, viewGroup, false);
		}

		TextView textView = row.findViewById(R.id.text);
		textView.setText(getItemText(position));
		// checkbox
		CheckBox checkbox = row.findViewById(R.id.checkbox_user_word);
		if (isSelectionMode() && isCheckable(position)) {
			checkbox.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked, so restoring the state updates this
			// position's flag rather than one for a row the view previously showed.
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					selectedStates.set(position, isChecked);
				}
			});
			checkbox.setChecked(selectedStates.get(position));
		} else {
			// INVISIBLE keeps the checkbox's space, so text stays aligned across rows.
			checkbox.setVisibility(View.INVISIBLE);
		}

		return row;
	}

}
