/*
 * Carries an array of ContentValues for a bulk write. The builder fills the fields, and the parcel
 * form is the base fields followed by the typed array, read back by the Parcel constructor that
 * CREATOR calls.
 */
package app.request.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.ResultReceiver;

public class BulkRequest extends BaseRequest {

    /**
     * Used by the framework, for example when the service reads the request extra from its intent,
     * to rebuild the request.
     */
    public static final Creator<BulkRequest> CREATOR = new Creator<BulkRequest>() {

        @Override
        public BulkRequest createFromParcel(Parcel source) {
            return new BulkRequest(source);
        }

        @Override
        public BulkRequest[] newArray(int size) {
            return new BulkRequest[size];
        }
    };

    private ContentValues[] values;

    public ContentValues[] getValues() {
		return this.values;
	}
	
	protected BulkRequest(Parcel in) {
		super(in);
		// Must run after super(in) to match the order in writeToParcel; a null array is written as
		// a -1 length and comes back as null.
		values = in.createTypedArray(ContentValues.CREATOR);
	}

	public BulkRequest(BulkRequestBuilder builder) {
		this.requiresNetwork = builder.requiresNetwork;
		this.key = builder.key;
        this.resultReceiver = builder.resultReceiver;
		this.values = builder.values;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
		out.writeTypedArray(this.values, flags);
	}

	/**
	 * Every setter returns the builder so calls chain; fields left unset stay null or false.
	 */
	public static class BulkRequestBuilder {
		private String key;
        private ResultReceiver resultReceiver;
		private boolean requiresNetwork;
		
		private ContentValues[] values;
		
		public BulkRequestBuilder setResultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

		public BulkRequestBuilder setRequiresNetwork(boolean requiresNetwork) {
            this.requiresNetwork = requiresNetwork;
            return this;
        }
		
		public BulkRequestBuilder setValues(ContentValues[] values) {
			this.values = values;
			return this;
		}
		
		public BulkRequest build() {
			return new BulkRequest(this);
		}
	}

}
