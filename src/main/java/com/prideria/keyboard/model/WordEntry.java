/*
 * Carries a key, a value, a long description and two timestamps, after the inherited id, and moves
 * them through Android parcels via CREATOR. WordEntryBuilder holds values in its own fields until
 * build, which copies them into a fresh WordEntry on every call, so one builder can produce
 * several independent entries. copyFrom seeds the builder from an existing entry for edits.
 */
package com.prideria.keyboard.model;

import android.os.Parcel;

public class WordEntry extends BaseModel {

    public static final Creator<WordEntry> CREATOR = new Creator<WordEntry>() {
        @Override
        public WordEntry createFromParcel(Parcel in) {
            return new WordEntry(in);
        }

        @Override
        public WordEntry[] newArray(int size) {
            return new WordEntry[size];
        }
    };

    private String key;
    private String value;
    private String longDescription;
    private long updatedTimestamp;
    private long timestamp;

    /**
     * Takes every field from the builder, with the id going through BaseModel. Strings that were
     * never set stay null, and timestamps that were never set stay 0.
     */
    public WordEntry(WordEntryBuilder builder) {
        super(builder);
        this.key = builder.key;
        this.value = builder.value;
        this.longDescription = builder.longDescription;
        this.updatedTimestamp = builder.updatedTimestamp;
        this.timestamp = builder.timestamp;
    }

    /**
     * The read order must match writeToParcel: id, key, value, longDescription, updatedTimestamp,
     * timestamp. Parcel strings keep null values.
     */
    protected WordEntry(Parcel in) {
        super(in);
        key = in.readString();
        value = in.readString();
        longDescription = in.readString();
        updatedTimestamp = in.readLong();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // super.writeToParcel must run first so that the id leads the parcel, matching the
        // super(in) call that starts the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(longDescription);
        dest.writeLong(updatedTimestamp);
        dest.writeLong(timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    @Override
    public String toString() {
        // Shows only key and value. The long description and both timestamps are left out.
        return key + " = " + value;
    }

    public static class WordEntryBuilder extends BaseBuilder {

        private String key;
        private String value;
        private String longDescription;
        private long updatedTimestamp;
        private long timestamp;

        public WordEntryBuilder() {
        }

        /**
         * Stores the id through BaseBuilder.setId rather than setId, because the override below
         * calls back into withId and would recurse without end.
         */
        public WordEntryBuilder withId(long id) {
            super.setId(id);
            return this;
        }

        /**
         * Copies all six values, including the long description, so an edited copy keeps every
         * field that is not set afterwards. A null entry throws NullPointerException.
         */
        public WordEntryBuilder copyFrom(WordEntry wordEntry) {
            return this.withId(wordEntry.getId())
                    .setTimestamp(wordEntry.getTimestamp())
                    .setValue(wordEntry.getValue())
                    .setLongDescription(wordEntry.getLongDescription())
                    .setKey(wordEntry.getKey())
                    .setUpdatedTimestamp(wordEntry.getUpdatedTimestamp());
        }

        public WordEntryBuilder setLongDescription(String longDescription) {
            this.longDescription = longDescription;
            return this;
        }

        public WordEntry build() {
            return new WordEntry(this);
        }

        /**
         * Keeps calls made through a BaseBuilder reference working. Because it returns
         * BaseBuilder, WordEntryBuilder setters cannot be chained after it without a cast.
         */
        @Override
        public BaseBuilder setId(long id) {
            return this.withId(id);
        }

        public WordEntryBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public WordEntryBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public WordEntryBuilder setUpdatedTimestamp(long updatedTimestamp) {
            this.updatedTimestamp = updatedTimestamp;
            return this;
        }

        public WordEntryBuilder setKey(String key) {
            this.key = key;
            return this;
        }
    }
}
