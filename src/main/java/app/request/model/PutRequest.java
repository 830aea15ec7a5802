/*
 * Carries an update: the new ContentValues, a where clause and its arguments, on top of the base
 * request fields. The builder assembles it and writeToParcel appends the three fields after the
 * base ones. The CREATOR constructor reads them back in that same order, so changing one side
 * requires changing the other.
 */
package app.request.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.ResultReceiver;

public class PutRequest extends BaseRequest {

    public static final Creator<PutRequest> CREATOR = new Creator<PutRequest>()
    {

        @Override
        public PutRequest createFromParcel(Parcel source)
        {
            return new PutRequest(source);
        }

        @Override
        public PutRequest[] newArray(int size)
        {
            return new PutRequest[size];
        }
    };

    private ContentValues values;
    private String where;
    private String[] whereArgs;

    public ContentValues getValues() {
        return this.values;
    }

    public String getWhere() {
        return this.where;
    }

    public String[] getWhereArgs() {
        return this.whereArgs;
    }

    protected PutRequest(Parcel in)
    {
        super(in);
        // values, where and whereArgs are read in the order writeToParcel writes them; reordering
        // either side shifts every later read.
        values = in.readParcelable(ContentValues.class.getClassLoader());
        where = in.readString();
        whereArgs = in.createStringArray();
    }

    public PutRequest(PutRequestBuilder builder) {
        this.requiresNetwork = builder.requiresNetwork;
        this.key = builder.key;
        this.resultReceiver = builder.resultReceiver;
        this.values = builder.values;
        this.where = builder.where;
        this.whereArgs = builder.whereArgs;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeParcelable(this.values, flags);
        out.writeString(this.where);
        // A null argument array round-trips as null.
        out.writeStringArray(this.whereArgs);
    }

    /**
     * Setters return the builder for chaining; requiresNetwork is left false here, so requests
     * built this way pass the requester's network check.
     */
    public static class PutRequestBuilder {
		private String key;
        private ResultReceiver resultReceiver;
		private boolean requiresNetwork;
		
		private ContentValues values;
		private String where;
		private String[] whereArgs;

		public PutRequestBuilder setValues(ContentValues values) {
			this.values = values;
			return this;
		}

        public PutRequestBuilder setResultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }
		
		public PutRequestBuilder setWhere(String where) {
			this.where = where;
			return this;
		}
		
		public PutRequestBuilder setWhereArgs(String[] whereArgs) {
			this.whereArgs = whereArgs;
			return this;
		}

		public PutRequest build() {
			return new PutRequest(this);
		}
	}
	
}
