/*
 * Gives a client a typed handle on a binder service whose one call, getBinder, trades an integer
 * tag for another IBinder. Stub.asInterface returns the in-process object when the binder holds
 * one under the interface token, and otherwise wraps the binder in Proxy. Proxy writes the token
 * and the tag into pooled Parcels, sends transaction code 1, rethrows any remote exception and
 * reads the returned binder.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface BinderPool extends IInterface {
    IBinder getBinder(int tag) throws RemoteException;

    abstract static class Stub extends Binder implements BinderPool {
        /**
         * Returns null for a null binder, so callers must check the result before using it.
         */
        public static BinderPool asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("wangpos.sdk4.base.IBinderPool");
            if ((iin != null) && (iin instanceof BinderPool)) {
                return ((BinderPool) iin);
            }
            return new BinderPool.Stub.Proxy(obj);
        }

        public static BinderPool getDefault() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements BinderPool {
            private IBinder remote;
            /**
             * Fallback consulted only when transact returns false; the static is shared by every
             * Proxy.
             */
            public static BinderPool defaultImpl;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public IBinder getBinder(int tag) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IBinder out;
                try {
                    data.writeInterfaceToken("wangpos.sdk4.base.IBinderPool");
                    data.writeInt(tag);
                    // When the remote rejects the call and no fallback is set, control falls
                    // through and the reply is read anyway.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        if (BinderPool.Stub.getDefault() != null) {
                            return BinderPool.Stub.getDefault().getBinder(tag);
                        }
                    }
                    reply.readException();
                    out = reply.readStrongBinder();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return out;
            }
        }
    }
}
