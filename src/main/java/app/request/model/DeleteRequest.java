/*
 * Describes a delete as a selection string and its arguments on top of the base request fields.
 * Requests are made through the chained builder, sent as parcelables, and rebuilt through CREATOR,
 * whose constructor reads the fields in the order writeToParcel wrote them.
 */
package app.request.model;

import android.os.Parcel;
import android.os.ResultReceiver;

public class DeleteRequest extends BaseRequest {

    public static final Creator<DeleteRequest> CREATOR = new Creator<DeleteRequest>()
    {

        @Override
        public DeleteRequest createFromParcel(Parcel source)
        {
            return new DeleteRequest(source);
        }

        @Override
        public DeleteRequest[] newArray(int size)
        {
            return new DeleteRequest[size];
        }
    };

    private String selection;
    private String[] selectionArgs;

    protected DeleteRequest(Parcel in)
    {
        // super(in) consumes the network flag, receiver and key before the selection is read.
        super(in);
        selection = in.readString();
        selectionArgs = in.createStringArray();
    }

   public DeleteRequest(DeleteRequestBuilder builder) {
		this.requiresNetwork = builder.requiresNetwork;
		this.key = builder.key;
        this.resultReceiver = builder.resultReceiver;
		this.selection = builder.selection;
		this.selectionArgs = builder.selectionArgs;
    }
    
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
		out.writeString(this.selection);
		// writeStringArray accepts null, and createStringArray then returns null on the reading
		// side.
		out.writeStringArray(this.selectionArgs);
	}

	/**
	 * Fields left unset stay null or false; build hands the current values to a new DeleteRequest,
	 * so reassigning a builder field afterwards does not change a request already built.
	 */
	public static class DeleteRequestBuilder {
		
		private String key;
        private ResultReceiver resultReceiver;
		private boolean requiresNetwork;
		
		private String selection;
		private String[] selectionArgs;
		
		public DeleteRequestBuilder setResultReceiver(final ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }
		public DeleteRequestBuilder setSelection(String selection) {
			this.selection = selection;
			return this;
		}

		public DeleteRequestBuilder setSelectionArgs(String[] selectionArgs) {
			this.selectionArgs = selectionArgs;
			return this;
		}
		public DeleteRequestBuilder setRequiresNetwork(boolean requiresNetwork) {
            this.requiresNetwork = requiresNetwork;
            return this;
        }
		
		public DeleteRequest build() {
			return new DeleteRequest(this);
		}
	}

	public String getSelection() {
		return selection;
	}

	public String[] getSelectionArgs() {
		return selectionArgs;
	}

}
