/*
 * Binder interface for a remote crypto service, with a client-side Stub. asInterface returns the
 * in-process object when the binder has one and otherwise wraps the binder in Proxy. Each Proxy
 * method writes the interface token and its arguments into a Parcel, makes a synchronous transact
 * call and reads back an exception marker, an int result and an optional ReadResult payload. When
 * transact returns false and a static defaultImpl is set, the call goes to defaultImpl instead.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICryptoService extends IInterface {

    /**
     * encrypt and decrypt take the same arguments; the returned int is the service's status, and
     * the ReadResult argument is filled in place from the reply rather than sent.
     */
    int encrypt(int DesMode, int DesType, byte[] Desdata, int DecryptLen, byte[] KeyEnc, int KeyIndex, byte[] IV, int IVLen, int TimeOutMs, ReadResult encryptRet) throws RemoteException;

    int decrypt(int DesMode, int DesType, byte[] Desdata, int DecryptLen, byte[] KeyEnc, int KeyIndex, byte[] IV, int IVLen, int TimeOutMs, ReadResult decryptRet) throws RemoteException;

    int getKeyInfo (int nKeyIndex, ReadResult result) throws RemoteException;

    public abstract class Stub extends Binder implements ICryptoService {
        /**
         * A null binder gives null. queryLocalInterface finds the object when the service runs in
         * the same process, which skips parcel marshaling; any other binder is wrapped in a new
         * Proxy.
         */
        public static ICryptoService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.ftpos.apiservice.aidl.crypto.ICrypto");
                return !(iin instanceof ICryptoService) ? new Proxy(obj) : (ICryptoService)iin;
            }
        }

        /**
         * Returns the shared fallback that the Proxy methods use when transact returns false; it
         * is null until something assigns Proxy.defaultImpl.
         */
        public static ICryptoService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements ICryptoService{
            private IBinder remote;
            Proxy(IBinder remote) {
                this.remote = remote;
            }
            public IBinder asBinder() {
                return this.remote;
            }
            /**
             * Public, static and mutable, so one assignment changes the fallback for every Proxy.
             */
            public static ICryptoService defaultImpl;

            @Override
            public int encrypt(int DesMode, int DesType, byte[] Desdata, int DecryptLen, byte[] KeyEnc, int KeyIndex, byte[] IV, int IVLen, int TimeOutMs, ReadResult encryptRet) throws RemoteException {
                // Both parcels come from the system pool; the finally block recycles them on every
                // exit path, including the fallback return and a rethrown remote exception.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    // The write order is the wire format the service reads back: token, mode,
                    // type, data, length, key, key index, IV, IV length, timeout. Reordering these
                    // writes shifts every later field.
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.crypto.ICrypto");
                    _data.writeInt(DesMode);
                    _data.writeInt(DesType);
                    _data.writeByteArray(Desdata);
                    _data.writeInt(DecryptLen);
                    _data.writeByteArray(KeyEnc);
                    _data.writeInt(KeyIndex);
                    _data.writeByteArray(IV);
                    _data.writeInt(IVLen);
                    _data.writeInt(TimeOutMs);
                    // Transaction code 1 selects encrypt, and flag 0 makes the call wait for the
                    // reply.
                    boolean _status = this.remote.transact(1, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encrypt(DesMode, DesType, Desdata, DecryptLen, KeyEnc, KeyIndex, IV, IVLen, TimeOutMs, encryptRet);
                    }

                    // readException rethrows any exception the service wrote. After it come the
                    // int result and an int flag, and a non-zero flag means ReadResult data
                    // follows.
                    _reply.readException();
                    _result = _reply.readInt();
                    // When the flag is zero, encryptRet keeps whatever it held before the call.
                    if (0 != _reply.readInt()) {
                        encryptRet.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int decrypt(int DesMode, int DesType, byte[] Desdata, int DecryptLen, byte[] KeyEnc, int KeyIndex, byte[] IV, int IVLen, int TimeOutMs, ReadResult decryptRet) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.crypto.ICrypto");
                    _data.writeInt(DesMode);
                    _data.writeInt(DesType);
                    _data.writeByteArray(Desdata);
                    _data.writeInt(DecryptLen);
                    _data.writeByteArray(KeyEnc);
                    _data.writeInt(KeyIndex);
                    _data.writeByteArray(IV);
                    _data.writeInt(IVLen);
                    _data.writeInt(TimeOutMs);
                    // Code 2 selects decrypt; the parcel layout matches encrypt field for field.
                    boolean _status = this.remote.transact(2, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().decrypt(DesMode, DesType, Desdata, DecryptLen, KeyEnc, KeyIndex, IV, IVLen, TimeOutMs, decryptRet);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    if (0 != _reply.readInt()) {
                        decryptRet.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public int getKeyInfo(int nKeyIndex, ReadResult result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.ftpos.apiservice.aidl.crypto.ICrypto");
                    _data.writeInt(nKeyIndex);
                    // Code 6 selects getKeyInfo; only the key index is sent after the token.
                    boolean _status = this.remote.transact(6, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getKeyInfo(nKeyIndex, result);
                    }

                    _reply.readException();
                    _result = _reply.readInt();
                    if (0 != _reply.readInt()) {
                        result.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
