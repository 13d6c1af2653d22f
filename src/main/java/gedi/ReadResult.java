/*
 * Carries a byte array and a length across a Binder call as a Parcelable. len tells how many
 * leading bytes of data count, and it is never checked against the array's size.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bytes a service sends back for an APDU or crypto call, and how many of them count.
 */
public class ReadResult implements Parcelable {
    private byte[] data;
    private int len;

    public ReadResult() {
    }

    public ReadResult(byte[] data, int len) {
        this.data = data;
        this.len = len;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getLen() {
        return this.len;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The array is written before the int, and readFromParcel reads them in that same order.
     * Changing the order on only one side garbles the received object.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.data);
        dest.writeInt(this.len);
    }

    public void readFromParcel(Parcel in) {
        this.data = in.createByteArray();
        this.len = in.readInt();
    }

    protected ReadResult(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Builds instances through the protected Parcel constructor, so unparcelling always goes
     * through readFromParcel.
     */
    public static final Creator<ReadResult> CREATOR = new Creator<ReadResult>() {
        @Override
        public ReadResult createFromParcel(Parcel source) {
            return new ReadResult(source);
        }

        @Override
        public ReadResult[] newArray(int size) {
            return new ReadResult[size];
        }
    };
}
