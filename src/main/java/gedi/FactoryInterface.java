/*
 * Exposes a binder service through a single call, execute, which takes ten mixed arguments and
 * returns an int. asInterface uses the local object when the binder holds one under the interface
 * token, and otherwise builds a Proxy. Proxy writes the token and then the arguments in
 * declaration order, sends transaction 1, and reads back an exception marker followed by the int.
 * The service must read the fields in that same order.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface FactoryInterface extends IInterface {
    public abstract int execute(int command, int index, int mode, byte[] data, byte[] extraData, boolean flag, int length, byte[] buffer, String text, int option) throws RemoteException;

    abstract public static class Stub extends Binder implements FactoryInterface {
        public static FactoryInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local object that is not a FactoryInterface is also wrapped in a Proxy rather than
            // cast.
            IInterface qi = obj.queryLocalInterface("br.com.alvonia.service.IFactoryInterface");
            if (qi == null || !(qi instanceof FactoryInterface)) {
                return new Proxy(obj);
            }
            return (FactoryInterface) qi;
        }

        public static FactoryInterface getDefault() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements FactoryInterface {
            private IBinder mRemote;
            public static FactoryInterface sDefaultImpl;

            Proxy(IBinder obj) {
                this.mRemote = obj;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int execute(int command, int index, int mode, byte[] data, byte[] extraData, boolean flag, int length, byte[] buffer, String text, int option) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken("br.com.alvonia.service.IFactoryInterface");
                    request.writeInt(command);
                    request.writeInt(index);
                    request.writeInt(mode);
                    request.writeByteArray(data);
                    request.writeByteArray(extraData);
                    // The boolean travels as an int, 1 for true and 0 for false.
                    request.writeInt(flag ? 1 : 0);
                    request.writeInt(length);
                    request.writeByteArray(buffer);
                    request.writeString(text);
                    request.writeInt(option);
                    // The reply is read when the call went through, or when there is no fallback;
                    // only a rejected call with a fallback set takes the redirect below.
                    if (this.mRemote.transact(1, request, reply, 0) || Stub.getDefault() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefault().execute(command, index, mode, data, extraData, flag, length, buffer, text, option);
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }
    }
}
