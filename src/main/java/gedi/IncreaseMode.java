/*
 * A three-valued mode that can travel in a Parcel, written and read back by constant name.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public enum IncreaseMode implements Parcelable {
    INCREASE_MODE_NULL(0),
    INCREASE_MODE_BEFORE(1),
    INCREASE_MODE_AFTER(2);

    public static final Creator<IncreaseMode> CREATOR = new Creator<IncreaseMode>() {

        @Override
        public IncreaseMode createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException if the string matches no constant name.
            return IncreaseMode.valueOf(source.readString());
        }

        @Override
        public IncreaseMode[] newArray(int size) {
            return new IncreaseMode[size];
        }
    };

    IncreaseMode(int value) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the name is written, so renaming a constant breaks the reading of parcels written
        // with the old name.
        dest.writeString(name());
    }
}
