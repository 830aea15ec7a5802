/*
 * Carries one ContentValues row to insert, plus the base request fields. It is created through the
 * chained builder, put into an intent as a parcelable, and read back by the CREATOR constructor in
 * the same order that writeToParcel used.
 */
package app.request.model;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.ResultReceiver;

public class PostRequest extends BaseRequest {

    public static final Creator<PostRequest> CREATOR = new Creator<PostRequest>() {

        @Override
        public PostRequest createFromParcel(Parcel source) {
            return new PostRequest(source);
        }

        @Override
        public PostRequest[] newArray(int size) {
            return new PostRequest[size];
        }
    };

    private ContentValues values;

    public ContentValues getValues() {
        return this.values;
    }

    protected PostRequest(Parcel in) {
        super(in);
        // readParcelable uses the ContentValues class loader to resolve the class that
        // writeParcelable recorded; a null row written there reads back as null.
        values = in.readParcelable(ContentValues.class.getClassLoader());
    }

    public PostRequest(PostRequestBuilder builder) {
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
        // The base fields go first, so the Parcel constructor, which calls super(in) before
        // reading values, stays aligned.
        super.writeToParcel(out, flags);
        out.writeParcelable(this.values, flags);
    }

    /**
     * Setters chain by returning the builder; unset fields stay null or false.
     */
    public static class PostRequestBuilder {

        private String key;
        private ResultReceiver resultReceiver;
        private boolean requiresNetwork;

        private ContentValues values;

        public PostRequestBuilder setValues(ContentValues values) {
            this.values = values;
            return this;
        }

        public PostRequestBuilder setResultReceiver(ResultReceiver resultReceiver) {
            this.resultReceiver = resultReceiver;
            return this;
        }

        public PostRequestBuilder setRequiresNetwork(boolean requiresNetwork) {
            this.requiresNetwork = requiresNetwork;
            return this;
        }

        public PostRequest build() {
            return new PostRequest(this);
        }
    }

}
