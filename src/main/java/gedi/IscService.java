/*
 * A Binder client interface for a remote service that works on arrays supplied by the caller.
 * Stub.asInterface returns the local object when the binder lives in the same process, and
 * otherwise wraps it in Proxy. Proxy marshals each call into a Parcel, sends it under its own
 * transaction code and unmarshals the reply. The array arguments act as output buffers: the proxy
 * sends only their lengths and copies the reply back into those same arrays, so callers read
 * results from the arrays as well as from the int return. When transact returns false and a
 * default implementation is set, the call goes to that implementation instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IscService extends IInterface {
    int fetchData(byte[] data, int[] len) throws RemoteException;

    int getState() throws RemoteException;

    int exchangeData(int expectSwEsamCode, byte[] dataIn, int lenIn, byte[] dataOut, int[] lenOut, byte[] propData) throws RemoteException;

    int transferBlock(int block, byte[] buffer) throws RemoteException;

    int configure(int cmd, int param) throws RemoteException;

    int queryInfo(byte[] buffer, int[] len) throws RemoteException;

    public static abstract class Stub extends Binder implements IscService {
        public Stub() {
        }

        /**
         * A null binder yields null. If queryLocalInterface finds no local implementation, a new
         * Proxy is made around the binder on each call.
         */
        public static IscService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.weipass.server.Iscservice");
                return iin != null && iin instanceof IscService ? (IscService)iin : new Proxy(obj);
            }
        }

        /**
         * Returns whatever Proxy.sDefaultImpl holds, which may be null.
         */
        public static IscService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements IscService {
            /**
             * A static fallback shared by all proxies. Each method below consults it only when
             * transact returns false.
             */
            public static IscService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int fetchData(byte[] data, int[] len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    // For an output array only its length is sent, with -1 standing for null, so
                    // the remote side can size its own buffer. The contents themselves are never
                    // sent.
                    if (data == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(data.length);
                    }

                    if (len == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(len.length);
                    }

                    // transact returns false when the remote side did not take the call. Only
                    // then, and only when a default is set, is the call delegated.
                    if (!this.mRemote.transact(48, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().fetchData(data, len);
                    }

                    // readException rethrows an exception reported by the remote method before any
                    // result is read. The remaining reads must follow the order the remote side
                    // wrote them: result, then data, then len.
                    _reply.readException();
                    _result = _reply.readInt();
                    // readByteArray copies into the caller's array and throws if the array length
                    // in the reply differs from data.length.
                    _reply.readByteArray(data);

                    _reply.readIntArray(len);

                    return _result;
                } finally {
                    // Both parcels are recycled on every path, including the early delegated
                    // return and a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (!this.mRemote.transact(50, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getState();
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int exchangeData(int expectSwEsamCode, byte[] dataIn, int lenIn, byte[] dataOut, int[] lenOut, byte[] propData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    _data.writeInt(expectSwEsamCode);
                    // Unlike the output arrays, dataIn is written in full. lenIn travels as a
                    // separate int, so the receiver gets both values.
                    _data.writeByteArray(dataIn);
                    _data.writeInt(lenIn);
                    if (dataOut == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(dataOut.length);
                    }

                    if (lenOut == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(lenOut.length);
                    }

                    if (propData == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(propData.length);
                    }

                    if (!this.mRemote.transact(51, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().exchangeData(expectSwEsamCode, dataIn, lenIn, dataOut, lenOut, propData);
                    }

                    _reply.readException();

                    _result = _reply.readInt();
                    // dataOut, lenOut and propData are filled in place, in that order. propData is
                    // sent only as a length, so its contents after the call come from the reply.
                    _reply.readByteArray(dataOut);
                    _reply.readIntArray(lenOut);

                    _reply.readByteArray(propData);

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * block is sent by value, and buffer is filled in place from the reply after the
             * result int.
             */
            public int transferBlock(int block, byte[] buffer) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    _data.writeInt(block);
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }

                    if (!this.mRemote.transact(80, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().transferBlock(block, buffer);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(buffer);

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Both arguments are inputs, and only the int result comes back.
             */
            public int configure(int cmd, int param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    _data.writeInt(cmd);
                    _data.writeInt(param);
                    if (!this.mRemote.transact(94, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().configure(cmd, param);
                    }

                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Marshals its arguments like fetchData under its own transaction code: result first,
             * then buffer and len filled in place.
             */
            public int queryInfo(byte[] buffer, int[] len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.weipass.server.Iscservice");
                    if (buffer == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(buffer.length);
                    }

                    if (len == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(len.length);
                    }

                    if (!this.mRemote.transact(96, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().queryInfo(buffer, len);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    _reply.readByteArray(buffer);

                    _reply.readIntArray(len);

                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
