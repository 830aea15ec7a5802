/*
 * Turns each cursor row into a WordEntry: short_word becomes the key, short_description the value,
 * and long_description, the id and both timestamps are copied.
 */
package com.prideria.keyboard.provider.cursor;

import android.database.Cursor;

import com.prideria.keyboard.model.WordEntry;

import java.util.ArrayList;

public class ShortWordCursorMapper extends CursorMapper<WordEntry>
{

    public ArrayList<WordEntry> readList(Cursor c)
    {
        // A null cursor returns null, not an empty list, so callers must check for it.
        if (c == null)
            return null;
        final ArrayList<WordEntry> result = new ArrayList<WordEntry>(c.getCount());

        // Only rows after the cursor's current position are read, and the cursor is left open for
        // the caller to close.
        while (c.moveToNext())
        {
            final WordEntry.WordEntryBuilder builder = new WordEntry.WordEntryBuilder();
            readBase(builder, c);
            // Each named column must be in the cursor's projection.
            builder.setKey(c.getString(c.getColumnIndex("short_word")));
            builder.setValue(c.getString(c.getColumnIndex("short_description")));
            builder.setLongDescription(c.getString(c.getColumnIndex("long_description")));
            builder.setUpdatedTimestamp(c.getLong(c.getColumnIndex("updated_timestamp")));
            builder.setTimestamp(c.getLong(c.getColumnIndex("created_timestamp")));
            
            result.add(builder.build());
        }
        return result;

    }
}
