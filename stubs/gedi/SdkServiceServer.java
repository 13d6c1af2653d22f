// Stand-in for the SDK service process (the server behind ISdkService): hands out its system
// insider, a Binder answering SystemInsider's code query (transaction 21) from the codes registered
// under an alias (-1 for an unknown alias).
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SdkServiceServer extends ISdkService.Stub {
    public final Insider insider = new Insider();

    @Override
    public IBinder getInsiderBinder() {
        return insider;
    }

    public static class Insider extends Binder {
        private final Map<String, Integer> codes = new ConcurrentHashMap<>();

        public Insider putCode(String alias, int code) {
            codes.put(alias, code);
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 21) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface("com.ftpos.apiservice.aidl.systeminsider.ISystemInsider");
            Integer value = codes.get(data.readString());
            reply.writeNoException();
            reply.writeInt(value == null ? -1 : value);
            return true;
        }
    }
}
