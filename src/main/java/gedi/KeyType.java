/*
 * Lists key kinds, each tied to a fixed integer code read through getCode; the codes are not
 * contiguous, for example 27 is followed by 29. Instances cross a Parcel as their constant name,
 * and the creator maps the name back with valueOf.
 */
package gedi;

import android.os.Parcel;
import android.os.Parcelable;

public enum KeyType implements Parcelable {
    KEY_TYPE_NULL(-1),
    KEY_TYPE_TMK(0),
    KEY_TYPE_FIXED_PEK(1),//fixed key,PEK
    KEY_TYPE_FIXED_MAK(2),//fixed key,MAK
    KEY_TYPE_FIXED_TDK(3),//fixed key,TDK
    KEY_TYPE_PEK(4),
    KEY_TYPE_MAK(5),
    KEY_TYPE_TDK(6),
    KEY_TYPE_SPECIAL(7),
    KEY_TYPE_TEK(14),
    KEY_TYPE_DKEY(15),
    KEY_TYPE_PROCESS_KEY(17),
    KEY_TYPE_DAM_KEY(18),
    KEY_TYPE_DUKPT_DES_IPEK(22),
    KEY_TYPE_DUKPT_DES_BDK(23),
    KEY_TYPE_DUKPT_DES_KSN(24),
    KEY_TYPE_DUKPT_AES_BDK(25),
    KEY_TYPE_DUKPT_AES_IPEK(26),
    KEY_TYPE_DUKPT_AES_AES128(27),
    KEY_TYPE_DUKPT_AES_AES192(29),
    KEY_TYPE_DUKPT_AES_AES256(30),
    KEY_TYPE_DUKPT_AES_2TDES(31),
    KEY_TYPE_DUKPT_AES_3TDES(32),
    KEY_TYPE_ROOT(100); //root key

    int code;

    private KeyType(int val){
        this.code = val;

    }

    public int getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name, not the code, so renaming a constant breaks decoding of parcels that
        // carry the old name.
        dest.writeString(name());
    };

    public static final Parcelable.Creator<KeyType> CREATOR = new Parcelable.Creator<KeyType>() {
        public KeyType createFromParcel(Parcel in) {
            // valueOf throws IllegalArgumentException for a name that matches no constant.
            return KeyType.valueOf(in.readString());
        }

        public KeyType[] newArray(int size) {
            return new KeyType[size];
        }
    };
}
