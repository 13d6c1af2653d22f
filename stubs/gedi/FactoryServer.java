// Stand-in for the factory service process (the server behind FactoryInterface): executes two
// commands on an in-memory table of factory records: WRITE stores the first `length` bytes of
// `data` under `index`, VERIFY answers 0 when they equal the stored record and 1 when not;
// any other command gives -1.
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.Arrays;

public class FactoryServer extends Binder {
    static final String DESCRIPTOR = "br.com.alvonia.service.IFactoryInterface";
    public static final int WRITE = 1, VERIFY = 2;

    private final SparseArray<byte[]> records = new SparseArray<>();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        int command = data.readInt(), index = data.readInt();
        data.readInt(); // mode
        byte[] record = data.createByteArray();
        data.createByteArray(); // extraData
        data.readInt(); // flag
        int length = data.readInt();
        data.createByteArray(); // buffer
        data.readString(); // text
        data.readInt(); // option
        int result = -1;
        if (record != null && length >= 0 && length <= record.length) {
            record = Arrays.copyOf(record, length);
            if (command == WRITE) {
                records.put(index, record);
                result = 0;
            } else if (command == VERIFY) {
                result = Arrays.equals(records.get(index), record) ? 0 : 1;
            }
        }
        reply.writeNoException();
        reply.writeInt(result);
        return true;
    }
}
