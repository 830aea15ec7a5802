/*
 * Common base for parcelable service requests: it writes the network flag, result receiver and key
 * in a fixed order that its Parcel constructor reads back, and subclasses append their own fields
 * after calling super.
 */
package app.request.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

public abstract class BaseRequest implements Parcelable {
	protected String key;
    protected ResultReceiver resultReceiver;
	protected boolean requiresNetwork;

	public BaseRequest() {}

	/**
	 * Subclass parcel constructors call this first, so the stream is positioned after the base
	 * fields before they read their own.
	 */
	public BaseRequest(Parcel in) {
        this.requiresNetwork = (in.readByte() == 1);
        this.resultReceiver = in.readParcelable(ResultReceiver.class.getClassLoader());
		this.key			= in.readString();
	}

	// Round-trips the receiver through a parcel so that a plain ResultReceiver is written out
	private ResultReceiver copyReceiver(final ResultReceiver receiver) {
		if (receiver == null) {
			return null;
		}
		Parcel parcel = Parcel.obtain();
		receiver.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		ResultReceiver copyReceiver = ResultReceiver.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copyReceiver;
	}

	public ResultReceiver getResultReceiver() {
		return this.resultReceiver;
	}
	
	public boolean isRequiresNetwork() {
        return this.requiresNetwork;
    }

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeByte((byte) (this.requiresNetwork ? 1 : 0));
		// A null receiver is written as null and reads back as null.
		out.writeParcelable(copyReceiver(this.resultReceiver), flags);
		out.writeString(this.key);
	}
}
