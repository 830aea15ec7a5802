/*
 * Moves a name and two timestamps through Android parcels via CREATOR, after the inherited id, and
 * assembles instances with ShortcutBuilder. Unlike the other models' builders, ShortcutBuilder
 * does not hold values until build: it writes each value straight into one Shortcut object as it
 * is set.
 */
package com.prideria.keyboard.model;

import android.os.Parcel;

/**
 * A Parcelable name with an updated and a created timestamp. Only name and id have getters.
 */
public class Shortcut extends BaseModel {

    public static final Creator<Shortcut> CREATOR = new Creator<Shortcut>() {
        @Override
        public Shortcut createFromParcel(Parcel in) {
            return new Shortcut(in);
        }

        @Override
        public Shortcut[] newArray(int size) {
            return new Shortcut[size];
        }
    };

    /**
     * Used by ShortcutBuilder; it leaves id at 0, name null and both timestamps at 0 until setters
     * fill them.
     */
    public Shortcut() {
        super();
    }

    private String name;
    private long updatedTimestamp;
    private long timestamp;

    /**
     * The read order must match writeToParcel: id, name, updatedTimestamp, timestamp.
     */
    protected Shortcut(Parcel in) {
        super(in);
        name = in.readString();
        updatedTimestamp = in.readLong();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(name);
        dest.writeLong(updatedTimestamp);
        dest.writeLong(timestamp);
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the name reference itself, so the result is null when no name was set, not the text
     * null.
     */
    @Override
    public String toString() {
        return name;
    }

    public static class ShortcutBuilder extends BaseBuilder {

        /**
         * Every setter writes into this object, and build returns this same reference, so a setter
         * called after build still changes the Shortcut already handed out.
         */
        private Shortcut shortcut;

        public ShortcutBuilder() {
            super();
            shortcut = new Shortcut();
        }

        /**
         * Edits the given Shortcut in place instead of copying it. A null argument falls back to a
         * new empty Shortcut, so build never returns null.
         */
        public ShortcutBuilder(Shortcut shortcut) {
            super();
            this.shortcut = shortcut;
            if (this.shortcut == null) {
                this.shortcut = new Shortcut();
            }
        }

        /**
         * Redirected so that the id lands on the Shortcut itself. BaseBuilder's own id field is
         * never read here, because Shortcut has only the no-argument and Parcel constructors.
         */
        @Override
        public BaseBuilder setId(long id) {
            return this.withId(id);
        }

        public ShortcutBuilder withId(long id) {
            shortcut.id = id;
            return this;
        }

        public ShortcutBuilder setName(String name) {
            shortcut.name = name;
            return this;
        }

        public Shortcut build() {
            return shortcut;
        }

        public ShortcutBuilder setTimestamp(long timestamp) {
            shortcut.timestamp = timestamp;
            return this;
        }

        public ShortcutBuilder setUpdatedTimestamp(long updatedTimestamp) {
            shortcut.updatedTimestamp = updatedTimestamp;
            return this;
        }
    }
}
