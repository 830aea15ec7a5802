/*
 * Models a read request for the background service and moves it across processes as a parcel. The
 * builder gathers the query parts and the builder constructor copies them. writeToParcel writes
 * them after the base fields so the Parcel constructor behind CREATOR can read them back in the
 * same order.
 */
package app.request.model;

import android.os.Parcel;
import android.os.ResultReceiver;

/**
 * Describes a query as a sort order, a where clause, columns and selection arguments.
 */
public class GetRequest extends BaseRequest {

    /**
     * Rebuilds a GetRequest when the service reads the request extra from its intent.
     */
    public static final Creator<GetRequest> CREATOR = new Creator<GetRequest>()
    {

        @Override
        public GetRequest createFromParcel(Parcel source)
        {
            return new GetRequest(source);
        }

        @Override
        public GetRequest[] newArray(int size)
        {
            return new GetRequest[size];
        }
    };

    private String sortOrder;
    private String where;
    private String[] columns;
    private String[] selectionArgs;

    /**
     * Read order is sortOrder, where, columns, selectionArgs. It must match writeToParcel even
     * though the builder constructor assigns selectionArgs first.
     */
    protected GetRequest(Parcel in)
    {
        super(in);
        this.sortOrder = in.readString();
        this.where = in.readString();
        columns = in.createStringArray();
        selectionArgs = in.createStringArray();
    }

   /**
    * Assignment order here does not matter because nothing is read from a stream.
    */
   public GetRequest(GetRequestBuilder builder) {
		this.requiresNetwork = builder.requiresNetwork;
		this.key = builder.key;
        this.resultReceiver = builder.resultReceiver;
		this.sortOrder = builder.sortOrder;
		this.where = builder.where;
		this.selectionArgs = builder.selectionArgs;
		this.columns = builder.columns;
	}

	public String[] getColumns() {
		return columns;
	}

	public String getWhere() {
		return where;
	}

	public String[] getSelectionArgs()
	{
		return selectionArgs;
	}

	public String getSortOrder() {
        return sortOrder;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(this.sortOrder);
		out.writeString(this.where);
		// Null column or selection-argument arrays round-trip as null.
		out.writeStringArray(columns);
		out.writeStringArray(selectionArgs);
	}

	/**
	 * Setters return the builder for chaining, and any part not set stays null;
	 * setRequiresNetwork(true) makes ServiceRequester refuse the send and return -1.
	 */
	public static class GetRequestBuilder {

		private String key;
        private ResultReceiver resultReceiver;
		private boolean requiresNetwork;
		
		private String sortOrder;
		private String where;
		private String[] selectionArgs;
		private String[] columns;
		
		public GetRequestBuilder setResultReceiver(final ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }
		public GetRequestBuilder setWhere(String where) {
			this.where = where;
			return this;
		}
		public GetRequestBuilder setSelectionArgs(String[] selectionArgs)
		{
			this.selectionArgs = selectionArgs;
			return this;
		}

		public GetRequestBuilder setRequiresNetwork(boolean requiresNetwork) {
            this.requiresNetwork = requiresNetwork;
            return this;
        }
		public GetRequestBuilder setSortOrder(String sortOrder) {
			this.sortOrder = sortOrder;
			return this;
		}
		
		/**
		 * Each call creates a new request from the builder's current fields.
		 */
		public GetRequest build() {
			return new GetRequest(this);
		}
	}
}
