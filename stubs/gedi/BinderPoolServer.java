// Stand-in for the terminal vendor's binder pool service process (the server behind BinderPool):
// hands out the binder registered under a tag, or null.
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.SparseArray;

public class BinderPoolServer extends Binder {
    static final String DESCRIPTOR = "wangpos.sdk4.base.IBinderPool";

    private final SparseArray<IBinder> binders = new SparseArray<>();

    public BinderPoolServer put(int tag, IBinder binder) {
        binders.put(tag, binder);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeStrongBinder(binders.get(data.readInt()));
        return true;
    }
}
