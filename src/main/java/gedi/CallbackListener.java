/*
 * Declares a one-method binder callback through which a remote service reports a result code with
 * request and response data, plus the server-side Stub that unpacks incoming transactions and
 * calls onResult. Stub subclasses implement onResult. The response and key check value arrays act
 * as out parameters: onResult fills them and they are sent back in the reply.
 */
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CallbackListener extends IInterface {
    int onResult(int resultCode, byte[] request, byte[] response, int[] keyCheckValue) throws RemoteException;

    public abstract static class Stub extends Binder implements CallbackListener {
        public Stub() {
            // Registering the descriptor lets queryLocalInterface on this binder return the object
            // itself to callers in the same process.
            this.attachInterface(this, "wangpos.sdk4.base.ICallbackListener");
        }


        @Override
        public IBinder asBinder(){
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = "wangpos.sdk4.base.ICallbackListener";
            switch(code) {
            case 1:
                data.enforceInterface(descriptor);
                int resultCode = data.readInt();
                byte[] request = data.createByteArray();
                // The caller sends only a length for each out array. A negative length means null;
                // otherwise an empty array of that size is allocated for onResult to fill.
                int responseLength = data.readInt();
                byte[] response;
                if (responseLength < 0) {
                    response = null;
                } else {
                    response = new byte[responseLength];
                }

                int keyCheckValueLength = data.readInt();
                int[] keyCheckValue;
                if (keyCheckValueLength < 0) {
                    keyCheckValue = null;
                } else {
                    keyCheckValue = new int[keyCheckValueLength];
                }

                int ret = this.onResult(resultCode, request, response, keyCheckValue);
                reply.writeNoException();
                reply.writeInt(ret);
                // The caller reads the reply in this exact order: return value, then response
                // bytes, then key check values.
                reply.writeByteArray(response);
                reply.writeIntArray(keyCheckValue);
                return true;
            // Answers the framework's descriptor query; every other code goes to Binder's default
            // handling.
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
