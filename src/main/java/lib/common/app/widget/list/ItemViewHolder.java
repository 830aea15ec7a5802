package lib.common.app.widget.list;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prideria.keyboard.R;

/**
 * Row of an {@link ItemListAdapter}: the row layout must hold a TextView with id text and a
 * CheckBox with id checkbox_user_word (auto_text_word_row does).
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public CheckBox checkBox;

    public ItemViewHolder(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.text);
        checkBox = itemView.findViewById(R.id.checkbox_user_word);
    }
}
