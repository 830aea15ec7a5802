/*
 * Base screen for editing a list of models in a RecyclerView, with add, delete and select-all
 * actions in the toolbar menu. Subclasses set up the RecyclerView and assign adapter in initViews,
 * which onCreate calls last. Subclasses also handle the add action. The delete icon works in two
 * steps: the first press puts the adapter into multi-selection and swaps the add item for
 * select-all, and the second press asks for confirmation before deleting the selected items. Back
 * and home first leave multi-selection, and they do their normal navigation only when it is not
 * active.
 */
package com.prideria.keyboard.update;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.R;
import com.prideria.keyboard.app.FlinkApplication;

import com.prideria.keyboard.model.BaseModel;
import lib.common.app.widget.list.ItemListAdapter;

public abstract class BaseListActivity<DataType extends BaseModel> extends AppCompatActivity {
    protected RecyclerView recyclerView;

    protected MenuItem addMenuItem;
    protected MenuItem selectAllMenuItem;

    /**
     * 0 when there is no selection, 1 when multi selection is active
     */
    protected int selectionMode;
    /**
     * Assigned by subclasses. The delete, back and home paths skip selection handling while it is
     * null, but applySelectionMode and the select-all action use it directly.
     */
    protected ItemListAdapter<DataType> adapter;

    /**
     * Initialize the {@link #recyclerView} here. Called at the end of {@link #onCreate(Bundle)}
     */
    protected abstract void initViews();

    /**
     * This action will be called when the user presses the add button
     */
    protected abstract void onAddPressed();

    /**
     * Called when the back or home button is pressed. Leaves multi selection if it is active
     *
     * @return {@code true} if no multi selection was active
     */
    private boolean exitSelectionMode() {
        // Selection mode can only become 1 through a menu press, so both menu items exist by the
        // time this branch runs.
        if (selectionMode == 1 && adapter != null) {
            selectionMode = 0;
            applySelectionMode(selectionMode);
            addMenuItem.setVisible(true);
            selectAllMenuItem.setVisible(false);
            return false;
        }
        return true;
    }

    /**
     * Called when the delete icon is pressed
     */
    private void onDeleteAction() {
        if (selectionMode == 1 && adapter != null) {
            showConfirmDialog(R.string.delete_msg);
        } else {
            // An empty list never enters selection mode; the user gets a toast instead.
            if (adapter != null && adapter.getItemCount() > 0) {
                addMenuItem.setVisible(false);
                selectAllMenuItem.setVisible(true);
                selectionMode = 1;
                applySelectionMode(selectionMode);
            }
            else
                Toast.makeText(this,"Please, Insert word in auto text ", Toast.LENGTH_SHORT).show();
        }

    }

    public void showConfirmDialog(int messageId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(messageId));


                // The dialog closes before deleting, and onDeletePressed then also leaves
                // selection mode. Cancel only closes the dialog, so selection mode and the current
                // selection stay as they were.
                builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onDeletePressed();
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

    /**
     * This action will be called when the user confirms the deletion.
     * <p>
     * Call super method to reset the state
     *
     * @see #selectionMode
     * @see #applySelectionMode(int)
     */
    protected void onDeletePressed() {
        // When the list is empty nothing is deleted and selection mode stays active. Otherwise
        // onBackPressed runs while selectionMode is still 1, so it only resets the selection state
        // and restores the menu, and the activity stays open.
        if (adapter != null && adapter.getItemCount() > 0) {
            adapter.deleteSelectedItems();
            onBackPressed();
        }
    }

    /**
     * Call to enable or disable multi selection mode
     *
     * @param mode 0 for no selection, 1 for multi selection
     */
    protected void applySelectionMode(int mode) {
        // Both modes start with nothing selected. Leaving multi-selection also unchecks
        // select-all, so the next entry starts unchecked.
        adapter.setSelectionMode(mode);

        if (mode == 1) {
            adapter.setAllSelected(false);


        } else if (mode == 0) {
            adapter.setAllSelected(false);

            selectAllMenuItem.setChecked(false);
        }

    }

    @Override
    public void onBackPressed() {
        if (exitSelectionMode()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionMode = 0;
        // The theme is chosen after super.onCreate but before setContentView, so it applies to the
        // inflated layout. The no-action-bar theme is used when the intent lacks the boolean extra
        // named by can_show_as_dialog or it is false.
        if (!getIntent().getBooleanExtra(getString(R.string.can_show_as_dialog), false))
        setTheme(R.style.AppCompatTheme_NoActionBar);

        setContentView(R.layout.activity_editor);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = findViewById(R.id.editor_recycler_view);

        initViews();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.editor_activity, menu);
        addMenuItem = menu.findItem(R.id.ic_add);
        selectAllMenuItem = menu.findItem(R.id.ic_select_all);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ic_add:
                onAddPressed();
                return true;
            case R.id.ic_delete:
                onDeleteAction();
                return true;
            case R.id.ic_select_all:
                // The checked state is flipped first and then read back, so each press alternates
                // between selecting and clearing all items.
                item.setChecked(!item.isChecked());
                adapter.setAllSelected(item.isChecked());
                return true;
            case android.R.id.home:
                // Up navigation happens only when no multi-selection was active; otherwise the
                // press just leaves it.
                if (exitSelectionMode()) androidx.core.app.NavUtils.navigateUpFromSameTask(this);
                return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Tells the application object that this screen is paused; onResume clears the flag again.
        super.onPause();
        ((FlinkApplication) getApplication()).setActivityPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((FlinkApplication) getApplication()).setActivityPaused(false);
    }
}
