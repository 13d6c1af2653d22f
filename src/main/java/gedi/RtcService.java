/*
 * Client side of a binder interface with one call that reads real-time clock data into a
 * caller-supplied byte array. asInterface returns the local implementation when the binder lives
 * in this process; otherwise it wraps the binder in a Proxy that marshals the call.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RtcService extends IInterface {
    public int readRtcData(byte[] data) throws RemoteException;

    public static abstract class Stub extends Binder implements RtcService {
        public static RtcService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin;
                // A local object found under the descriptor is used directly; otherwise every call
                // goes through the Proxy.
                return (iin = obj.queryLocalInterface("com.ftpos.apiservice.aidl.rtc.IRTC")) != null && iin instanceof RtcService ? (RtcService)iin : new Proxy(obj);
            }
        }

        public static RtcService getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        private static class Proxy implements RtcService {
            private IBinder remote;
            /**
             * Optional fallback used when the remote side does not handle the transaction; nothing
             * here assigns it.
             */
            public static RtcService defaultImpl;

            Proxy(IBinder iBinder){
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder(){
                return this.remote;
            }

            @Override
            public int readRtcData(byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("com.ftpos.apiservice.aidl.rtc.IRTC");
                    // Only the array length is sent, not the contents. The remote side fills an
                    // array of that size, and its bytes are copied back into data after the call;
                    // -1 signals a null array.
                    if (data == null) {
                        request.writeInt(-1);
                    } else {
                        request.writeInt(data.length);
                    }

                    // When transact returns false and a fallback is set, the call goes to the
                    // fallback. Otherwise the reply is read, and readException rethrows any
                    // exception the remote side reported.
                    if (!this.remote.transact(1, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().readRtcData(data);
                    }
                    reply.readException();
                    int result = reply.readInt();
                    reply.readByteArray(data);
                    return result;
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
