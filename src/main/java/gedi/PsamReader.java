/*
 * Client side of a binder service for a reader addressed by an integer index, covering APDU
 * exchange, a secure APDU variant, reset, raw transmit and a buffer transfer. asInterface returns
 * the local object when the binder holds one under the interface token, and otherwise a Proxy.
 * Each Proxy method writes the token and the index, sends a fixed transaction code (1, 2, 3, 4 or
 * 6), rethrows a remote exception and reads an int result. Output objects and arrays are filled in
 * place from the reply rather than returned.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PsamReader extends IInterface {
    /**
     * The ReadResult argument is an output: its contents are replaced from the reply, and nothing
     * from it is sent.
     */
    int transmitApdu(int idx, ReadResult duplex) throws RemoteException;
    int reset(int idx) throws RemoteException;
    int transmitApduSecure(int idx, ReadResult duplex) throws RemoteException;
    int transmitRaw(int idx, OutputBuffer buffer) throws RemoteException;
    /**
     * readData and readLen are caller-supplied output arrays; only their lengths are sent, and the
     * service's values are copied into them.
     */
    int transmitBuffer(int idx, byte[] sendData, int sendLen, byte[] readData, int[] readLen) throws RemoteException;

    
    abstract class Stub extends Binder implements PsamReader {
        /**
         * Returns null for a null binder.
         */
        public static PsamReader asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
            if ((iin != null) && (iin instanceof PsamReader)) {
                return ((PsamReader) iin);
            }
            return new PsamReader.Stub.Proxy(obj);
        }

        public static PsamReader getDefault() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements PsamReader {
            /**
             * Shared by all proxies and read through Stub.getDefault; when it is null, a rejected
             * transaction still falls through to reading the reply.
             */
            public static PsamReader defaultImpl;
            private IBinder remote;

            Proxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public int transmitApdu(int idx, ReadResult duplex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
                    // duplex is never written to the request; the service receives only the index.
                    data.writeInt(idx);
                    // The reply holds the return value, then a presence flag, then the ReadResult
                    // only when the flag is non-zero.
                    // The call is redirected only when the remote rejects the code and a default
                    // implementation exists; otherwise the reply is read as usual.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        if (PsamReader.Stub.getDefault() != null) {
                            return PsamReader.Stub.getDefault().transmitApdu(idx, duplex);
                        }
                    }

                    // readException must come first, because a remote exception is written ahead
                    // of the result.
                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        duplex.readFromParcel(reply);
                        return result;
                    } else {
                        return result;
                    }
                } finally {
                    // Both parcels go back to the pool in finally, including on the redirect
                    // return.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int reset(int idx) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
                    data.writeInt(idx);
                    // Code 2 carries just the index; the reply is an exception marker followed by
                    // the int result.
                    if (!this.remote.transact(2, data, reply, 0)) {
                        if (PsamReader.Stub.getDefault() != null) {
                            return PsamReader.Stub.getDefault().reset(idx);
                        }
                    }
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transmitApduSecure(int idx, ReadResult duplex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
                    data.writeInt(idx);
                    // Same reply layout as transmitApdu, under transaction code 3.
                    if (!this.remote.transact(3, data, reply, 0)) {
                        if (PsamReader.Stub.getDefault() != null) {
                            return PsamReader.Stub.getDefault().transmitApduSecure(idx, duplex);
                        }
                    }

                    reply.readException();
                    result = reply.readInt();
                    if (reply.readInt() != 0) {
                        duplex.readFromParcel(reply);
                        return result;
                    } else {
                        return result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transmitRaw(int idx, OutputBuffer buffer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
                    data.writeInt(idx);
                    // Code 4; the buffer is not sent, only filled from the reply.
                    if (!this.remote.transact(4, data, reply, 0)) {
                        if (PsamReader.Stub.getDefault() != null) {
                            return PsamReader.Stub.getDefault().transmitRaw(idx, buffer);
                        }
                    }

                    reply.readException();
                    result = reply.readInt();
                    // The buffer is filled in place only when the service sends a non-zero presence
                    // flag.
                    if (reply.readInt() != 0) {
                        buffer.readFromParcel(reply);
                        return result;
                    } else {
                        return result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int transmitBuffer(int idx, byte[] sendData, int sendLen, byte[] readData, int[] readLen) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int out;
                try {
                    data.writeInterfaceToken("com.ftpos.apiservice.aidl.psamreader.IPsamReader");
                    data.writeInt(idx);
                    data.writeByteArray(sendData);
                    data.writeInt(sendLen);
                    // An output array is described by its length alone, with -1 standing for null,
                    // so the service can size its reply.
                    if (readData == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(readData.length);
                    }
                    if (readLen == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(readLen.length);
                    }
                    // On redirect, the fallback writes into the same readData and readLen arrays
                    // the caller passed.
                    if (!this.remote.transact(6, data, reply, 0)) {
                        if (PsamReader.Stub.getDefault() != null) {
                            return PsamReader.Stub.getDefault().transmitBuffer(idx, sendData, sendLen, readData, readLen);
                        }
                    }

                    reply.readException();
                    out = reply.readInt();
                    // Parcel copies into the existing array and throws when the incoming length
                    // differs from the array's length, so readData must be sized as the service
                    // replies; for example, a 256-byte array needs a 256-byte reply.
                    reply.readByteArray(readData);
                    // readLen is filled the same way and must match the length of the array the
                    // service returns.
                    reply.readIntArray(readLen);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return out;

            }
        }
    }
}
