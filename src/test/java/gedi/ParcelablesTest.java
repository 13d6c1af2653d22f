/*
 * Checks that three enums and StatusInfo come back equal after being written to and read from an
 * Android Parcel under Robolectric. roundTrip writes a value, rewinds the parcel and builds a new
 * value through the given creator. The test runs it on every constant of each enum. It then builds
 * a StatusInfo from hand-written parcel fields and reads it back twice: once through CREATOR and
 * once through readFromParcel into an existing instance.
 */
package gedi;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {
    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        // Writing leaves the data position at the end, so without the rewind the creator would
        // read past the written data.
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        p.recycle();
        return back;
    }

    @Test
    public void enumsAndStatusInfoRoundTripThroughAParcel() {
        for (KeyType k : KeyType.values()) {
            assertEquals(k, roundTrip(k, KeyType.CREATOR));
        }
        for (DukptKeyUsage u : DukptKeyUsage.values()) {
            assertEquals(u, roundTrip(u, DukptKeyUsage.CREATOR));
        }
        for (IncreaseMode m : IncreaseMode.values()) {
            assertEquals(m, roundTrip(m, IncreaseMode.CREATOR));
        }

        Parcel p = Parcel.obtain();
        // Fields are written in the order the creator is expected to read them: a Boolean through
        // writeValue, then mode, the 0x0F field, and value; the 0x0F field is not asserted.
        p.writeValue(Boolean.TRUE);
        p.writeInt(2);
        p.writeInt(0x0F);
        p.writeInt(300);
        p.setDataPosition(0);
        StatusInfo back = roundTrip(StatusInfo.CREATOR.createFromParcel(p), StatusInfo.CREATOR);
        p.recycle();
        assertEquals(Boolean.TRUE, back.getEnabled());
        assertEquals(2, back.getMode());
        assertEquals(300, back.getValue());
        // readFromParcel fills an already built instance, a second read path separate from
        // CREATOR.
        StatusInfo filled = new StatusInfo();
        p = Parcel.obtain();
        back.writeToParcel(p, 0);
        p.setDataPosition(0);
        filled.readFromParcel(p);
        p.recycle();
        assertEquals(300, filled.getValue());
    }
}
