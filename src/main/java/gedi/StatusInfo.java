/*
 * A Parcelable holder for an enabled flag and three ints. It can be restored through CREATOR,
 * which builds a new object, or through readFromParcel on an existing one.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusInfo implements Parcelable {
    private Boolean enabled;
    private int mode;
    private int modeBits;
    private int value;

    public StatusInfo() {
    }

    /**
     * May return null, since enabled is a Boolean object and the no-argument constructor leaves it
     * unset.
     */
    public Boolean getEnabled() {
        return this.enabled;
    }

    public int getMode() {
        return this.mode;
    }

    public int getValue() {
        return this.value;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue lets a null Boolean survive the trip. The four fields must be read back in
        // exactly this order.
        dest.writeValue(this.enabled);
        dest.writeInt(this.mode);
        dest.writeInt(this.modeBits);
        dest.writeInt(this.value);
    }

    /**
     * Overwrites all four fields of this object from the parcel, in the same order writeToParcel
     * used.
     */
    public void readFromParcel(Parcel in) {

        this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mode = in.readInt();
        this.modeBits = in.readInt();
        this.value = in.readInt();
    }

    protected StatusInfo(Parcel in) {
        this.enabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mode = in.readInt();
        this.modeBits = in.readInt();
        this.value = in.readInt();
    }

    public static final Creator<StatusInfo> CREATOR = new Creator<StatusInfo>() {
        @Override
        public StatusInfo createFromParcel(Parcel source) {
            return new StatusInfo(source);
        }

        @Override
        public StatusInfo[] newArray(int size) {
            return new StatusInfo[size];
        }
    };
}
