/*
 * An activity that lists the entries of one popup category from the shared PopupStore and lets the
 * user add or delete entries. initViews reads the category index from the launching intent and
 * titles the screen with the category name. It then binds an adapter directly to the store's list
 * for that category. Adding goes through a dialog that checks the input and prefixes "@" for
 * category 0 or "." for any other category. The entry is then inserted through the store, the list
 * is refreshed and the store is saved to its file. Deleting relies on the base class and then
 * saves.
 */
package com.prideria.keyboard.ui.webpopup;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.prideria.keyboard.R;
import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.update.BaseListActivity;

import lib.common.app.widget.list.ItemListAdapter;
import lib.common.app.widget.list.ItemViewHolder;

public class PopupEditor extends BaseListActivity<BaseModel> {

	/**
	 * Category index taken from the intent extra; 0 makes the add dialog use the "@" prefix, and
	 * any other value makes it use ".".
	 */
	private int category;

	private PopupStore store;

	@Override
	protected void initViews() {
		// The store is a process-wide singleton, so this screen shares its lists with every other
		// user of PopupStore.
		store = PopupStore.getInstance(this);
		String[] popupCategories = getResources().getStringArray(R.array.web_popup_categories);

		Intent intent = getIntent();
		if (intent == null)
			return;
		// The extra is missing when this is -1, and initViews stops before setting the title; other
		// values index the category names array.
		category = intent.getIntExtra(getString(R.string.key_categories_pos), -1);
		if (category == -1)
			return;
		// category must be a valid index into the web_popup_categories array, or this line throws
		// ArrayIndexOutOfBoundsException.
		getSupportActionBar().setTitle(popupCategories[category]);
		// The rows are the store's own list of the category, so an added entry shows on refresh.
		adapter = new ItemListAdapter(store.getPopups(category)) {
			@Override
			protected void onItemClick(int position, Object item) {
			}

			@Override
			public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				// Rows reuse the auto text word row layout.
				return new ItemViewHolder(getLayoutInflater().inflate(R.layout.auto_text_word_row, parent, false));
			}
		};
		recyclerView.setAdapter(adapter);
		refreshTitle();
	}

	private void refreshTitle() {

	}

	private void showEditDialog(final int pos, String value) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// A null or empty value means add mode; onAddPressed always passes null.
		boolean isAdd = TextUtils.isEmpty(value);
		builder.setTitle(isAdd ? R.string.add_popup : R.string.edit_popup);
		View dialog = getLayoutInflater().inflate(R.layout.dialog_add_new_popup_item, null);
		final AppCompatEditText te = dialog.findViewById(R.id.edit_text_dialog_webpopup);
		builder.setView(dialog);
		TextView categoryLabel = dialog.findViewById(R.id.text_pooup_category);
		// The label shows the prefix that will be put in front of whatever is typed.
		categoryLabel.setText(category == 0 ? "@" : ".");
		builder.setPositiveButton(isAdd ? R.string.add : R.string.edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = te.getText().toString();
				if (TextUtils.isEmpty(value))
					Toast.makeText(PopupEditor.this, "Please, Enter the word", Toast.LENGTH_SHORT).show();
				else if (value.contains("@")) {
					Toast.makeText(PopupEditor.this, "Enter the valid text!", Toast.LENGTH_SHORT).show();
					te.setText("");
				} else if (!store.addPopup(category, (category == 0 ? "@" : ".") + value)) {
					Toast.makeText(PopupEditor.this, "Word Exist !", Toast.LENGTH_SHORT).show();
					te.setText("");
				} else {
					// The adapter holds the store's own list, which addPopup already changed, so a
					// notify is enough before the list is written to the file.
					adapter.notifyDataSetChanged();
					store.save(PopupEditor.this);
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();

	}



	@Override
	public void onAddPressed() {
		// A null value puts the dialog into add mode.
		showEditDialog(-1, null);
	}

	@Override
	protected void onDeletePressed() {
		super.onDeletePressed();
		// The store's list lost the selected entries: written to its file as an add is.
		store.save(this);
	}


}
