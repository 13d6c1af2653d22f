/*
 * Binder interface that fetches, from one manager service, the binders of the device's printer,
 * card reader, PIN pad, scanner, system, installer and launcher services. Callers get a
 * ServiceManager from Stub.asInterface and call a getter. The Proxy sends an empty request under
 * the interface descriptor with a transaction code specific to that getter and returns the IBinder
 * from the reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ServiceManager extends IInterface {
    /**
     * Each getter maps to a fixed transaction code in Proxy: 2 to 5 for printer, card reader, PIN
     * pad and scanner, then 8, 9 and 10 for system, installer and launcher. No getter here uses
     * codes 6 or 7.
     */
    IBinder getPrinterBinder() throws RemoteException;

    IBinder getCardReaderBinder() throws RemoteException;

    IBinder getPinpadBinder() throws RemoteException;

    IBinder getScannerBinder() throws RemoteException;

    IBinder getSystemBinder() throws RemoteException;

    IBinder getInstallerBinder() throws RemoteException;

    IBinder getLauncherBinder() throws RemoteException;

    public abstract static class Stub extends Binder implements ServiceManager {
        public Stub() {
        }

        /**
         * Null input gives null. A binder from this process registered under the descriptor is
         * returned as is, and any other binder is wrapped in a new Proxy.
         */
        public static ServiceManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin;
                return (iin = obj.queryLocalInterface("com.ft.possystemapi.server.IServiceManager")) != null && iin instanceof ServiceManager ? (ServiceManager)iin : new Proxy(obj);
            }
        }

        public static ServiceManager getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements ServiceManager {
            /**
             * Fallback used only when a transaction is not handled. Nothing here assigns it, so by
             * default an unhandled call still reads the reply.
             */
            public static ServiceManager defaultImpl;
            /**
             * The remote manager binder that receives every getter's transaction.
             */
            public IBinder remote;

            public Proxy(IBinder iBinder){
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder(){
                return this.remote;
            }

            @Override
            public IBinder getPrinterBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // The reply is read when the transaction was handled or no fallback exists;
                    // only an unhandled transaction with a fallback set is redirected.
                    // readException rethrows an exception reported by the remote side, and
                    // readStrongBinder returns null when the service sent none.
                    if (this.remote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getPrinterBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getCardReaderBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Same pattern as getPrinterBinder, with transaction code 3.
                    if (this.remote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getCardReaderBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getPinpadBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Same pattern, with transaction code 4.
                    if (this.remote.transact(4, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getPinpadBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getScannerBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Same pattern, with transaction code 5.
                    if (this.remote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getScannerBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getSystemBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Transaction code 8. Codes must match the server's numbering, so moving or
                    // reordering getters must not change them.
                    if (this.remote.transact(8, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getSystemBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getInstallerBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Same pattern, with transaction code 9.
                    if (this.remote.transact(9, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getInstallerBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder getLauncherBinder() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ft.possystemapi.server.IServiceManager");
                    // Same pattern, with transaction code 10, the highest code this interface
                    // uses.
                    if (this.remote.transact(10, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return Stub.getDefaultImpl().getLauncherBinder();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
