/*
 * Lists saved templates and lets the user add, edit and delete them. Every store operation is a
 * request submitted to requester 3 of ServiceRequesterPool, and its ResultReceiver is bound to
 * MainHandler. Result code 1 means success, and only then is the adapter patched locally rather
 * than reloaded. initViews loads the rows sorted by most recent update and creates the adapter.
 * The single dialog chooses between insert and update by whether position is -1.
 */
package com.prideria.keyboard.ui.autotext;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import com.prideria.keyboard.model.Shortcut;
import app.request.ServiceRequesterPool;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;
import app.ui.MainHandler;
import app.ui.ProgressDialogHelper;
import app.ui.SnackbarHelper;
import lib.common.app.widget.list.ItemListAdapter;
import lib.common.app.widget.list.ItemViewHolder;

import com.prideria.keyboard.R;
import com.prideria.keyboard.update.BaseListActivity;

import java.util.ArrayList;

public class TemplateActivity extends BaseListActivity<Shortcut> {

    @Override
    protected void onAddPressed() {
        // A position of -1 puts showTemplateDialog in add mode.
        showTemplateDialog(-1, null);
    }

    @Override
    public void onDeletePressed() {
        // The selected ids are spliced into an IN clause, so "4,9" gives _id IN (4,9).
        String deleteIds = adapter.getSelectedIds();
        ProgressDialogHelper.showProgress(this, "", "Deleting template...");

        final DeleteRequest deleteRequest = new DeleteRequest.DeleteRequestBuilder()
                .setSelection(BaseColumns._ID + " IN (" + deleteIds + ")").setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ProgressDialogHelper.dismissProgress();
                        // Rows are removed locally only on result code 1; onBackPressed then
                        // leaves selection mode.
                        if (resultCode == 1) {
                            if (adapter != null && adapter.getItemCount() > 0) {
                                adapter.removeSelectedItems();
                                onBackPressed();
                            }
                        }
                    }
                }).build();
        ServiceRequesterPool.getInstance(TemplateActivity.this).getRequester(3).submit(deleteRequest);
    }

    @Override
    protected void initViews() {
        getSupportActionBar().setTitle(R.string.templates);
        ProgressDialogHelper.showProgress(this, null, "Fetching templates ...");
        // Newest updates come first, which matches insertTemplate putting a new row at position 0.
        final GetRequest baseRequest = new GetRequest.GetRequestBuilder()
                .setSortOrder("updated_timestamp DESC")
                .setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ProgressDialogHelper.dismissProgress();
                        // If the fetch fails, no adapter is set, so the list stays empty.
                        if (resultCode == 1) {
                            // The rows are read from the result bundle under this extra key, which
                            // the request service must use when it replies.
                            ArrayList<Shortcut> shortcuts = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                            adapter = new TemplateAdapter(shortcuts);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }).build();
        ServiceRequesterPool.getInstance(TemplateActivity.this).getRequester(3).submit(baseRequest);
    }

    /**
     * Inserts one template and stamps created and updated with the same time. The reply carries
     * the stored row, and that row is what goes into the list, not the typed text.
     */
    private void insertTemplate(final String text) {
        ProgressDialogHelper.setMessage("Inserting user auto text...");
        ContentValues values = new ContentValues();
        values.put("text", text);
        final long timestamp = System.currentTimeMillis();
        values.put("created_timestamp", timestamp);
        values.put("updated_timestamp", timestamp);
        final PostRequest insertRequest = new PostRequest.PostRequestBuilder().setValues(values)
                .setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ProgressDialogHelper.hideProgress();
                        if (resultCode == 1) {
                            ArrayList<Shortcut> shortcuts = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                            // A null or empty reply inserts nothing and shows no message.
                            if (shortcuts != null && shortcuts.size() > 0) {
                                Shortcut shortcut = shortcuts.get(0);
                                // The new row goes to position 0, the newest slot under the
                                // fetch's sort order.
                                adapter.insertItem(shortcut, 0);
                                SnackbarHelper.showGreenSnackbar(TemplateActivity.this, getString(R.string.result_post_template_text));
                            }
                        } else {
                            // Any code other than 1 is reported to the user as a duplicate
                            // template.
                            SnackbarHelper.showGreenSnackbar(TemplateActivity.this, "Duplicate template");
                        }
                    }
                }).build();
        ServiceRequesterPool.getInstance(TemplateActivity.this).getRequester(3).submit(insertRequest);
    }

    /**
     * Updates the template at an adapter position, matching the row by its _id. Only text and
     * updated_timestamp change; created_timestamp is left as stored.
     */
    private void updateTemplate(final int position, final String text) {
        ProgressDialogHelper.setMessage("Updating auto text command...");
        ContentValues values = new ContentValues();
        values.put("text", text);
        // The item is captured before the request, so the callback rebuilds the same Shortcut it
        // targeted.
        final Shortcut shortcut = adapter.getItem(position);

        final long timestamp = System.currentTimeMillis();
        values.put("updated_timestamp", timestamp);
        final PutRequest updateRequest = new PutRequest.PutRequestBuilder().setWhere(BaseColumns._ID + "=?").setWhereArgs(new String[]{shortcut.getId() + ""})
                .setValues(values).setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        ProgressDialogHelper.hideProgress();
                        if (resultCode == 1) {
                            // The local copy gets the new text and timestamp but keeps its
                            // position; only the next fetch would move it to the top.
                            Shortcut.ShortcutBuilder shortcutBuilder = new Shortcut.ShortcutBuilder(shortcut);
                            shortcutBuilder.setName(text);
                            shortcutBuilder.setUpdatedTimestamp(timestamp);
                            Shortcut updatedShortcut = shortcutBuilder.build();
                            adapter.updateItem(updatedShortcut, position, 0);
                            SnackbarHelper.showGreenSnackbar(TemplateActivity.this, getString(R.string.result_put_template));
                        } else {
                            SnackbarHelper.showGreenSnackbar(TemplateActivity.this, "Duplicate template");
                        }
                    }
                }).build();
        ServiceRequesterPool.getInstance(TemplateActivity.this).getRequester(3).submit(updateRequest);
    }

    /**
     * Builds the add or edit dialog. e pre-fills the text, and position alone decides the title,
     * the button and whether insert or update runs.
     */
    public void showTemplateDialog(final int position, final Shortcut e) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_add_new_popup_item, null);
        final AppCompatEditText appCompatEditText = dialogView.findViewById(R.id.edit_text_dialog_webpopup);
        appCompatEditText.setText(e == null ? "" : e.getName());
        appCompatEditText.setHint(R.string.enter_template);
        builder.setView(dialogView);
        final boolean isAdding = position == -1;
        builder.setTitle(isAdding ? R.string.add_template : R.string.edit_template);
        builder.setPositiveButton(isAdding ? R.string.add : R.string.edit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String text = appCompatEditText.getText().toString();

                // Empty text marks the field with an error and sends no request.
                if (TextUtils.isEmpty(text)) {
                    appCompatEditText.setError("Enter template text");
                    return;
                }

                if (isAdding) {
                    insertTemplate(text);
                } else {
                    updateTemplate(position, text);
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the same dialog in edit mode for a tapped row, and reuses the auto-text row layout.
     */
    class TemplateAdapter extends ItemListAdapter<Shortcut> {

        public TemplateAdapter(ArrayList<Shortcut> beans) {
            super(beans);
        }

        @Override
        protected void onItemClick(int position, Shortcut item) {
            showTemplateDialog(position, item);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ItemViewHolder(getLayoutInflater().inflate(R.layout.auto_text_word_row, viewGroup, false));
        }
    }
}
