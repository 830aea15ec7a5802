package app.request.model;

import android.os.Parcel;
import android.os.ResultReceiver;

/**
 * Describes a query as a table, a where clause, columns and order-by terms.
 */
public class GetRequest extends BaseRequest {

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

    private String table;
    private String where;
    private String[] columns;
    private String[] orderBy;

    /**
     * Read order is table, where, columns, orderBy. It must match writeToParcel even though the
     * builder constructor assigns orderBy first.
     */
    protected GetRequest(Parcel in)
    {
        super(in);
        this.table = in.readString();
        this.where = in.readString();
        columns = in.createStringArray();
        orderBy = in.createStringArray();
    }

   public GetRequest(GetRequestBuilder builder) {
		this.requiresNetwork = builder.requiresNetwork;
		this.key = builder.key;
        this.resultReceiver = builder.resultReceiver;
		this.table = builder.table;
		this.where = builder.where;
		this.orderBy = builder.orderBy;
		this.columns = builder.columns;
	}

	public String[] getColumns() {
		return columns;
	}

	public String getWhere() {
		return where;
	}

	public String[] getOrderBy()
	{
		return orderBy;
	}

	public String getTable() {
        return table;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		super.writeToParcel(out, i);
		out.writeString(this.table);
		out.writeString(this.where);
		// Null column or order-by arrays round-trip as null.
		out.writeStringArray(columns);
		out.writeStringArray(orderBy);
	}

	/**
	 * Builder for GetRequest. Fields that are never set stay null, and requiresNetwork stays
	 * false.
	 */
	public static class GetRequestBuilder {

		private String key;
        private ResultReceiver resultReceiver;
		private boolean requiresNetwork;
		
		private String table;
		private String where;
		private String[] orderBy;
		private String[] columns;
		
		public GetRequestBuilder setResultReceiver(final ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }
		public GetRequestBuilder setWhere(String where) {
			this.where = where;
			return this;
		}
		public GetRequestBuilder setOrderBy(String[] orderBy)
		{
			this.orderBy = orderBy;
			return this;
		}

		public GetRequestBuilder setRequiresNetwork(boolean requiresNetwork) {
            this.requiresNetwork = requiresNetwork;
            return this;
        }
		public GetRequestBuilder setTable(String table) {
			this.table = table;
			return this;
		}
		
		public GetRequest build() {
			return new GetRequest(this);
		}
	}
}
