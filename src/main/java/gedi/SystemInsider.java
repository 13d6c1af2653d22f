/*
 * Binder client interface for a remote system service that offers two queries: a boolean one keyed
 * by an int and an int one keyed by a string. asInterface returns the object itself when the
 * binder lives in this process under the expected descriptor. Otherwise it wraps the binder in a
 * proxy that marshals each call into a Parcel and sends it with transact. When transact reports
 * failure and a default implementation is set, the proxy passes the call to that implementation
 * instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SystemInsider extends IInterface {

    boolean queryFlag(int params) throws RemoteException;

    int queryCode(String params) throws RemoteException;

    public abstract class SystemInsiderStub extends Binder implements SystemInsider {

        /**
         * A null binder gives null. The local lookup avoids marshalling when the service and the
         * caller share a process.
         */
        public static SystemInsider asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ftpos.apiservice.aidl.systeminsider.ISystemInsider");
            if (((iin != null) && (iin instanceof SystemInsider))) {
                return ((SystemInsider) iin);
            }
            return new SystemInsiderStub.SystemInsiderProxy(obj);

        }

        private static class SystemInsiderProxy implements SystemInsider {
            private IBinder remote;

            SystemInsiderProxy(IBinder obj) {
                this.remote = obj;

            }

            @Override
            public IBinder asBinder() {
                return this.remote;

            }

            @Override
            public boolean queryFlag(int flag) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.systeminsider.ISystemInsider");
                    _data.writeInt(flag);
                    // Code 20 selects queryFlag on the remote side and must match the service's
                    // numbering; flags 0 makes the call synchronous, so it waits for the reply.
                    boolean _status = remote.transact(20, _data, _reply, 0);
                    if (!_status && SystemInsiderStub.getDefaultImpl() != null) {
                        return SystemInsiderStub.getDefaultImpl().queryFlag(flag);
                    }
                    // Rethrows any exception the service wrote into the reply before the result is
                    // read.
                    _reply.readException();
                    // The service sends the boolean as an int: 0 gives false, and any other value,
                    // such as 1, gives true.
                    _result = (0 != _reply.readInt());
                } finally {
                    // Recycled in finally, so both parcels return to the pool even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();

                }
                return _result;

            }

            @Override
            public int queryCode(String items) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.systeminsider.ISystemInsider");
                    _data.writeString(items);
                    boolean _status = remote.transact(21, _data, _reply, 0);
                    if (!_status && SystemInsiderStub.getDefaultImpl() != null) {
                        return SystemInsiderStub.getDefaultImpl().queryCode(items);
                    }
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();

                }
                return _result;

            }

            public static SystemInsider defaultImpl;

        }

        public static SystemInsider getDefaultImpl() {
            return SystemInsiderProxy.defaultImpl;

        }

    }

}
