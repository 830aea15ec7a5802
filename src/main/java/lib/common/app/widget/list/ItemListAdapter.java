package lib.common.app.widget.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.model.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter of the editors with a multi selection. checkedStates holds one Boolean per row,
 * at the same position as items. Subclasses create the rows (onCreateViewHolder); the default
 * binding shows the item's toString and its check box while selecting.
 */
public abstract class ItemListAdapter<T> extends RecyclerView.Adapter<ItemViewHolder> {

    protected List<T> items;
    /**
     * 0 when there is no selection, 1 when multi selection is active
     */
    protected int selectionMode;
    protected ArrayList<Boolean> checkedStates;

    public ItemListAdapter(ArrayList<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
        checkedStates = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            checkedStates.add(false);
        }
    }

    /**
     * Called when a row is tapped while no selection is active.
     */
    protected abstract void onItemClick(int position, T item);

    /**
     * Hook for the rows that {@link #deleteSelectedItems()} drops: a subclass that keeps its items
     * in storage deletes the item there. Nothing by default.
     */
    protected void onItemDeleted(T item) {
    }

    @Override
    public int getItemCount() {
        // The list may have been changed by its owner (PopupEditor adds to it and then refreshes),
        // so the check states are brought back in step with it here, before any row is bound.
        while (checkedStates.size() < items.size()) {
            checkedStates.add(false);
        }
        while (checkedStates.size() > items.size()) {
            checkedStates.remove(checkedStates.size() - 1);
        }
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, final int position) {
        final T item = items.get(position);
        holder.textView.setText(String.valueOf(item));
        final CheckBox checkBox = holder.checkBox;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode == 1) {
                    checkBox.toggle();
                } else {
                    onItemClick(position, item);
                }
            }
        });
        if (selectionMode == 1) {
            checkBox.setVisibility(View.VISIBLE);
            // The listener is attached before setChecked, so a listener left on a recycled row
            // cannot write this state into another position's slot.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    checkedStates.set(position, isChecked);
                }
            });
            checkBox.setChecked(checkedStates.get(position));
        } else {
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @param mode 0 for no selection, 1 for multi selection
     */
    public void setSelectionMode(int mode) {
        selectionMode = mode;
        notifyDataSetChanged();
    }

    public void setAllSelected(boolean selected) {
        for (int i = 0; i < checkedStates.size(); i++) {
            checkedStates.set(i, selected);
        }
        notifyDataSetChanged();
    }

    /**
     * The _ids of the checked rows, comma separated for an "IN (...)" clause, e.g. "3,7".
     * Empty when nothing is checked.
     */
    public String getSelectedIds() {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < items.size() && i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(((BaseModel) items.get(i)).getId());
            }
        }
        return ids.toString();
    }

    /**
     * Drops the checked rows from the list, for callers that have already deleted them from
     * their storage.
     */
    public void removeSelectedItems() {
        for (int i = Math.min(items.size(), checkedStates.size()) - 1; i >= 0; i--) {
            if (checkedStates.get(i)) {
                items.remove(i);
                checkedStates.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Deletes the checked rows: each goes to {@link #onItemDeleted(Object)}, then leaves the list.
     */
    public void deleteSelectedItems() {
        for (int i = 0; i < items.size() && i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                onItemDeleted(items.get(i));
            }
        }
        removeSelectedItems();
    }

    public void insertItem(T item, int position) {
        items.add(position, item);
        checkedStates.add(position, false);
        notifyItemInserted(position);
        // Rows below the new one move down and must be rebound with their new positions.
        notifyItemRangeChanged(position, items.size() - position);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * Replaces the row at position, which keeps its place. offset is the first position of the
     * block that the item belongs to (0 for a list of one kind; the first user row where built-in
     * rows come first): an update outside its block is ignored.
     */
    public void updateItem(T item, int position, int offset) {
        if (position < offset || position >= items.size()) {
            return;
        }
        items.set(position, item);
        notifyItemChanged(position);
    }
}
