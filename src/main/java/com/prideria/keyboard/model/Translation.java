/*
 * Moves a source, a target and two timestamps through Android parcels via CREATOR, after the
 * inherited id. TranslationBuilder collects values in its own fields, and each build call copies
 * them into a new Translation, so later setter calls leave translations already built unchanged.
 * copyFrom seeds the builder from an existing translation so that single values can be changed in
 * the copy.
 */
package com.prideria.keyboard.model;

import android.os.Parcel;

/**
 * Pairs a source with a target, plus an updated and a created timestamp. Built through
 * TranslationBuilder.
 */
public class Translation extends BaseModel {

    public static final Creator<Translation> CREATOR = new Creator<Translation>() {
        @Override
        public Translation createFromParcel(Parcel in) {
            return new Translation(in);
        }

        @Override
        public Translation[] newArray(int size) {
            return new Translation[size];
        }
    };

    private String source;
    private String target;
    private long updatedTimestamp;
    private long timestamp;

    /**
     * Copies every builder field, with the id taken through BaseModel from BaseBuilder. An
     * untouched builder therefore yields id 0, null source and target, and zero timestamps.
     */
    public Translation(TranslationBuilder builder) {
        super(builder);
        this.source = builder.source;
        this.target = builder.target;
        this.updatedTimestamp = builder.updatedTimestamp;
        this.timestamp = builder.timestamp;

    }

    /**
     * The read order must match writeToParcel: id, source, target, updatedTimestamp, timestamp.
     */
    protected Translation(Parcel in) {
        super(in);
        source = in.readString();
        target = in.readString();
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
        dest.writeString(source);
        dest.writeString(target);
        dest.writeLong(updatedTimestamp);
        dest.writeLong(timestamp);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTarget() {
        return target;
    }

    public String getSource() {
        return source;
    }

    public long getUpdatedTimestamp() {
        return updatedTimestamp;
    }

    /**
     * A null side prints as the text null; for example, source null and target hello give "null =
     * hello".
     */
    @Override
    public String toString() {
        return source + " = " + target;
    }

    public static class TranslationBuilder extends BaseBuilder {
        private String source;
        private String target;
        private long updatedTimestamp;
        private long timestamp;

        /**
         * Routes the inherited setter through withId. The return type stays BaseBuilder, so
         * chaining further Translation setters needs withId instead.
         */
        @Override
        public BaseBuilder setId(long id) {
            return this.withId(id);
        }

        /**
         * Calls BaseBuilder.setId explicitly. Calling setId here would dispatch to the override
         * above and loop back into withId until the stack overflows.
         */
        public TranslationBuilder withId(long id) {
            super.setId(id);
            return this;
        }

        /**
         * Copies all five values of the given Translation; a null argument throws
         * NullPointerException at getId. Chain further setters after it to change single values
         * before build.
         */
        public TranslationBuilder copyFrom(Translation translation) {
            return this.withId(translation.getId())
                    .setTimestamp(translation.getTimestamp())
                    .setTarget(translation.getTarget())
                    .setSource(translation.getSource())
                    .setUpdatedTimestamp(translation.getUpdatedTimestamp());
        }

        public TranslationBuilder setTarget(String target) {
            this.target = target;
            return this;
        }

        public Translation build() {
            return new Translation(this);
        }

        public TranslationBuilder setSource(String source) {
            this.source = source;
            return this;
        }

        public TranslationBuilder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public TranslationBuilder setUpdatedTimestamp(long updatedTimestamp) {
            this.updatedTimestamp = updatedTimestamp;
            return this;
        }
    }
}
