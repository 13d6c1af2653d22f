/*
 * Carries one byte array across a Binder call as a Parcelable. writeToParcel and readFromParcel
 * move only that array, so both sides must agree that it is the sole field.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw bytes a service sends back.
 */
public class OutputBuffer implements Parcelable {
    private byte[] buffer;

    public OutputBuffer() {
    }

    public OutputBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.buffer);
    }

    public void readFromParcel(Parcel in) {
        this.buffer = in.createByteArray();
    }

    protected OutputBuffer(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Rebuilds an instance through the Parcel constructor, which reads the array back exactly as
     * writeToParcel wrote it.
     */
    public static final Creator<OutputBuffer> CREATOR = new Creator<OutputBuffer>() {
        @Override
        public OutputBuffer createFromParcel(Parcel source) {
            return new OutputBuffer(source);
        }

        @Override
        public OutputBuffer[] newArray(int size) {
            return new OutputBuffer[size];
        }
    };
}
