/*
 * Turns each cursor row into a Shortcut, using the text column as its name and copying the id and
 * both timestamps.
 */
package com.prideria.keyboard.provider.cursor;

import android.database.Cursor;

import com.prideria.keyboard.model.Shortcut;

import java.util.ArrayList;

public class TextCursorMapper extends CursorMapper<Shortcut>
{

    public ArrayList<Shortcut> readList(Cursor c)
    {
        // A null cursor returns null, while an empty cursor returns an empty list.
        if (c == null)
            return null;
        final ArrayList<Shortcut> result = new ArrayList<Shortcut>(c.getCount());

        // Iteration starts at the cursor's current position, and the cursor is not closed here.
        while (c.moveToNext())
        {
            final Shortcut.ShortcutBuilder builder = new Shortcut.ShortcutBuilder();
            readBase(builder, c);
            builder.setName(c.getString(c.getColumnIndex("text")));
            builder.setUpdatedTimestamp(c.getLong(c.getColumnIndex("updated_timestamp")));
            builder.setTimestamp(c.getLong(c.getColumnIndex("created_timestamp")));

            result.add(builder.build());
        }
        return result;

    }
}
