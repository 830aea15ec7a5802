/*
 * Shows one list that mixes built-in commands with the user's own auto-text entries, and lets the
 * user edit, add and delete entries and turn auto text on or off. The split between the two parts
 * is userStartIndex: rows before it are built-in, and rows from it onward are user entries.
 * initViews asks AutoTextManager to fetch, and the answer comes back through onCommandsFetched,
 * which installs the adapter. Saves go through AutoTextManager, whose listeners patch the adapter
 * in place. Deletes are sent as one DeleteRequest, and rows are removed locally only when the
 * result code is 1.
 */
package com.prideria.keyboard.ui.autotext;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.BaseColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.BaseListActivity;

import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.model.Translation;
import com.prideria.keyboard.model.WordEntry;
import app.request.ServiceRequesterPool;
import app.request.model.DeleteRequest;
import app.ui.MainHandler;
import app.ui.ProgressDialogHelper;
import app.ui.prefs.PrefsManager;
import lib.common.app.widget.list.ItemListAdapter;
import lib.common.app.widget.list.ItemViewHolder;

import java.util.ArrayList;

public class AutoTextActivity extends BaseListActivity<BaseModel> implements AutoTextManager.AutoTextFetchListener {

    /**
     * The combined list handed to the adapter; it is replaced whenever onCommandsFetched runs.
     */
    private ArrayList<BaseModel> autoTexts;
    /**
     * Position of the first user row, for example 5 when there are five built-in rows, so
     * positions 0 to 4 cannot be selected and follow the auto-text switch.
     */
    private int userStartIndex;
    private ServiceRequesterPool dataManager;
    private AutoTextManager autoTextPresenter;

    @Override
    public void onCommandsFetched(ArrayList<BaseModel> commands, ArrayList<Translation> userCommands, int userStartIndex) {
        autoTexts = commands;
        this.userStartIndex = userStartIndex;
        adapter = new AutoTextItemAdapter(autoTexts);
        recyclerView.setAdapter(adapter);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.autotext_activity, menu);
        MenuItem menuItem = menu.findItem(R.id.ic_switch);
        // The switch is inflated with no parent because it becomes the menu item's action view
        // rather than part of a layout.
        Switch autoTextSwitch = (Switch) getLayoutInflater().inflate(R.layout.autotext_menu_item_layout, null);
        menuItem.setActionView(autoTextSwitch);
        PrefsManager prefsManager = PrefsManager.getInstance();

        // The switch starts from the stored preference, and the default comes from a boolean
        // resource when nothing has been stored yet.
        boolean isAutoTextActivated = prefsManager.getPrefBoolean(this,
                getString(R.string.pref_key_is_auto_text_activated),
                R.bool.pref_default_key_is_auto_text_activated);

        autoTextSwitch.setChecked(isAutoTextActivated);
        autoTextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // leave multiple selection mode first
                if (selectionMode == 1) {
                    onBackPressed();
                }
                // The preference is written before the adapter is told, and the cast relies on
                // adapter being the AutoTextItemAdapter installed by onCommandsFetched.
                PrefsManager.getInstance().putPrefBoolean(AutoTextActivity.this, getString(R.string.pref_key_is_auto_text_activated), isChecked);
                ((AutoTextItemAdapter) adapter).setAutoTextEnabled(isChecked);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog that a pending delete left open while the activity goes away.
        ProgressDialogHelper.dismissProgress();
    }

    @Override
    protected void onAddPressed() {
        // A null entry puts showAutoTextDialog in add mode; the -1 position is only passed through
        // to saveUserCommand.
        showAutoTextDialog(-1, null);
    }

    @Override
    public void onDeletePressed() {
        // The selected ids are spliced into an IN clause, so a result of "3,7" gives the selection
        // _id IN (3,7).
        String deleteIds = adapter.getSelectedIds();
        ProgressDialogHelper.showProgress(this, "", "Deleting user auto...");
        final DeleteRequest deleteRequest = new DeleteRequest.DeleteRequestBuilder()
                .setSelection(BaseColumns._ID + " IN (" + deleteIds + ")").setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ProgressDialogHelper.dismissProgress();
                        // Only result code 1 counts as success; any other code just closes the
                        // progress dialog and keeps the rows.
                        if (resultCode == 1) {
                            if (adapter != null && adapter.getItemCount() > 0) {
                                // Rows are removed locally only after the store confirms, and
                                // onBackPressed then leaves selection mode.
                                adapter.removeSelectedItems();
                                onBackPressed();
                            }
                        }
                    }
                }).build();
        // The receiver is bound to MainHandler, so onReceiveResult and its adapter calls run on
        // that handler's thread.
        dataManager.getRequester(1).submit(deleteRequest);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setTitle(R.string.auto_text);
        // dataManager must be set before fetchCommands, because the same pool backs the manager
        // and the delete requests.
        dataManager = ServiceRequesterPool.getInstance(this);
        autoTextPresenter = AutoTextManager.getInstance(dataManager);
        // Passing this as the listener means the list appears only when onCommandsFetched is
        // called back.
        autoTextPresenter.fetchCommands(this, this);
    }

    @SuppressWarnings("unchecked")
    private void showAutoTextDialog(final int position, final Translation e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_autotext, null);
        builder.setView(view);
        final boolean add = e == null;
        int titleId = add ? R.string.dialog_title_add_auto_text_command :
                R.string.dialog_title_auto_text_command_editing;
        builder.setTitle(titleId);

        final EditText editTextKey = view.findViewById(R.id.auto_text_key);
        editTextKey.setText((add ? "" : e.getSource()));

        final EditText editTextValue = view.findViewById(R.id.auto_text_value);
        editTextValue.setText((!add ? e.getTarget() : ""));

        builder.setPositiveButton((add ? R.string.add : R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                autoTextPresenter.saveUserCommand(AutoTextActivity.this, position, e, editTextKey.getText(), editTextValue.getText(), new AutoTextManager.AutoTextInsertListener() {
                    @Override
                    public void onCommandInserted(Translation userCommand) {
                        // New user entries go in at userStartIndex, so they appear as the first
                        // row of the user section, below every built-in row.
                        adapter.insertItem(userCommand, userStartIndex);
                    }
                }, new AutoTextManager.AutoTextChangeListener() {
                    @Override
                    public void onCommandUpdated(int adapterPosition, String key, String value) {

                        // The stored Translation is copied and only source and target are
                        // replaced, so its other fields, such as the row id, survive the edit.
                        Translation translation = (Translation) adapter.getItem(adapterPosition);
                        Translation.TranslationBuilder translationBuilder = new Translation.TranslationBuilder();
                        translationBuilder.copyFrom(translation);
                        translationBuilder.setSource(key);
                        translationBuilder.setTarget(value);
                        Translation updatedTranslation = translationBuilder.build();
                        adapter.updateItem(updatedTranslation, adapterPosition, userStartIndex);
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Edits a built-in command, where only the key can change: updateCommandText receives just the
     * new key, and the callback rebuilds the WordEntry with that key.
     */
    private void showCommandDialog(final int position, final WordEntry e) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_add_autotext, null);
        builder.setView(view);
        final boolean add = e == null;
        int titleId = add ? R.string.dialog_title_add_auto_text_command :
                R.string.dialog_title_auto_text_command_editing;
        builder.setTitle(titleId);

        final EditText editTextKey = view.findViewById(R.id.auto_text_key);
        editTextKey.setText((add ? "" : e.getKey()));

        final EditText editTextValue = view.findViewById(R.id.auto_text_value);
        editTextValue.setText((!add ? e.getValue() : ""));
        // only the key of a built-in command can be changed
        editTextValue.setEnabled(false);

        builder.setPositiveButton((add ? R.string.add : R.string.edit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, int i) {
                autoTextPresenter.updateCommandText(AutoTextActivity.this, position, e, editTextKey.getText(), new AutoTextManager.AutoTextChangeListener() {
                    @Override
                    public void onCommandUpdated(int position, String key, String value) {
                        WordEntry wordEntry = (WordEntry) adapter.getItem(position);

                        WordEntry.WordEntryBuilder wordEntryBuilder = new WordEntry.WordEntryBuilder();

                        wordEntryBuilder.copyFrom(wordEntry);
                        wordEntryBuilder.setKey(key);

                        WordEntry updatedWordEntry = wordEntryBuilder.build();
                        // Built-in rows start at 0, so 0 is passed as the section start instead of
                        // userStartIndex.
                        adapter.updateItem(updatedWordEntry, position, 0);
                        dialogInterface.dismiss();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Draws both sections of the list and enforces the rule that only user rows can be checked or
     * deleted.
     */
    public class AutoTextItemAdapter extends ItemListAdapter<BaseModel> {

        /**
         * Seeded from the preference in the constructor and later changed only by
         * setAutoTextEnabled from the menu switch.
         */
        private boolean autoTextEnabled;

        public AutoTextItemAdapter(ArrayList<BaseModel> beans) {
            super(beans);
            autoTextEnabled = PrefsManager.getInstance().getPrefBoolean(AutoTextActivity.this,
                    getString(R.string.pref_key_is_auto_text_activated),
                    R.bool.pref_default_key_is_auto_text_activated);
        }

        @Override
        protected void onItemClick(int position, BaseModel item) {
            if (item instanceof Translation) {
                showAutoTextDialog(position, (Translation) item);
            } else {
                showCommandDialog(position, (WordEntry) item);
            }
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, final int position) {
            final BaseModel item = items.get(position);
            // The row text is the model's toString, so each model type controls how it is
            // displayed.
            final String value = items.get(position).toString();
            holder.textView.setText(value);
            final CheckBox checkBox = holder.checkBox;
            // In selection mode a tap only toggles the checkbox, and only on user rows; otherwise
            // it opens the edit dialog for the row's type.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AutoTextItemAdapter.this.selectionMode == 1) {
                        // only user commands can be selected
                        if (position >= userStartIndex) {
                            checkBox.toggle();
                        }
                    } else {
                        onItemClick(position, item);
                    }
                }
            });
            if (selectionMode == 1 && position >= userStartIndex) {
                checkBox.setVisibility(View.VISIBLE);
                // The listener is replaced before setChecked, so a recycled checkbox does not
                // write its state into the position it showed before.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        AutoTextItemAdapter.this.checkedStates.set(position, isChecked);
                    }
                });
                checkBox.setChecked(checkedStates.get(position));
            } else {
                // INVISIBLE rather than GONE keeps the row layout the same width whether or not
                // the checkbox shows.
                checkBox.setVisibility(View.INVISIBLE);
            }

            // Built-in rows follow the auto text switch: greyed out and not tappable while it is
            // off. setClickable must come after setOnClickListener, which makes the view
            // clickable again.
            if (position < userStartIndex) {
                holder.itemView.findViewById(R.id.text).setEnabled(autoTextEnabled);
                holder.itemView.setEnabled(autoTextEnabled);
                holder.itemView.setClickable(autoTextEnabled);
            } else {
                // User rows are always enabled, and the inner text view is made non-clickable so
                // taps reach the item view's listener.
                View textView = holder.itemView.findViewById(R.id.text);
                textView.setClickable(false);
                textView.setEnabled(true);
                holder.itemView.setEnabled(true);
                holder.itemView.setClickable(true);
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.auto_text_word_row, viewGroup, false));
        }

        /**
         * Rebinds only positions 0 to userStartIndex-1; with userStartIndex 5, rows 0 to 4 are
         * redrawn and user rows are untouched.
         */
        public void setAutoTextEnabled(boolean autoTextEnabled) {
            this.autoTextEnabled = autoTextEnabled;
            notifyItemRangeChanged(0, userStartIndex);
        }
    }
}
