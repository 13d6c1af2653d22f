// Stand-in for the terminal vendor's RTC service process (the server behind RtcService): the
// current date and time of the system clock, as BCD bytes YY MM DD hh mm ss.
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Calendar;

public class RtcServer extends Binder {
    static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.rtc.IRTC";

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int length = data.readInt();
        byte[] out = length < 0 ? null : new byte[length];
        Calendar now = Calendar.getInstance();
        int[] fields = {now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND)};
        boolean fits = out != null && out.length >= fields.length;
        for (int i = 0; fits && i < fields.length; i++) {
            out[i] = (byte) ((fields[i] / 10) << 4 | fields[i] % 10);
        }
        reply.writeNoException();
        reply.writeInt(fits ? 0 : -1);
        reply.writeByteArray(out);
        return true;
    }
}
