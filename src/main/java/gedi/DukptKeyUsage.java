/*
 * Lists DUKPT key usages with their numeric codes, AES usages from 0x01 to 0x0A and DES usages
 * from 0x0F to 0x14, and makes them passable over binder.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public enum DukptKeyUsage implements Parcelable{
    // AES used
    DUKPT_AES_USE_PEK(0x01),
    DUKPT_AES_USE_PIN_KEY(0x02),
    DUKPT_AES_USE_MSG_GEN(0x03),
    DUKPT_AES_USE_MSG_VERIFY(0x04),
    DUKPT_AES_USE_MSG_BOTH(0x05),
    DUKPT_AES_USE_DATA_ENC(0x06),
    DUKPT_AES_USE_DATA_DEC(0x07),
    DUKPT_AES_USE_DATA_BOTH(0x08),
    DUKPT_AES_USE_KEY_ENC_KEY(0x09),
    DUKPT_AES_USE_DERIVED_KEY(0x0A),
    // DES used
    DUKPT_DES_USE_DERIVED_KEY(0x0F),
    DUKPT_DES_USE_PIN_KEY(0x10),
    DUKPT_DES_USE_MAC_REQ(0x11),
    DUKPT_DES_USE_MAC_RESPON(0x12),
    DUKPT_DES_USE_DATA_REQ(0x13),
    DUKPT_DES_USE_DATA_RESPON(0x14);
    /**
     * The constructor overwrites this for every constant, so getValue never returns -1.
     */
    int value = -1;


    DukptKeyUsage(int keyValue){
        value = keyValue;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written by constant name, not by numeric value, so the reading side must declare a
        // constant with the same name.
        dest.writeString(this.name());
    }

    public static final Creator<DukptKeyUsage> CREATOR = new Creator<DukptKeyUsage>() {

        @Override
        public DukptKeyUsage createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException when the parcel holds a name not declared
            // here.
            return DukptKeyUsage.valueOf(source.readString());
        }

        @Override
        public DukptKeyUsage[] newArray(int size) {
            return new DukptKeyUsage[size];
        }
    };
}
