/*
 * Keeps the long id that the Parcelable models share and writes it to a parcel ahead of any
 * subclass field, so each subclass Parcel constructor must call super(in) before reading its own
 * fields.
 */
package com.prideria.keyboard.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class BaseModel implements Parcelable {
    protected long id;
    public long getId() {
        return id;
    }

    public BaseModel(BaseBuilder builder) {
        this.id = builder.id;
    }

    public BaseModel() {
    }

    public BaseModel(Parcel in) {
        this.id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
    }

    public static class BaseBuilder {
        private long id;

        public BaseBuilder() {
        }

        public BaseBuilder setId(long id) {
            this.id = id;
            return this;
        }
    }
}
