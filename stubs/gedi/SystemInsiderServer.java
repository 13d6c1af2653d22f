// Stand-in for the terminal vendor's system insider service process (the server behind
// SystemInsider): answers flag queries from the flags set on it and code queries from the codes
// registered under a name (-1 for an unknown name).
package gedi;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SystemInsiderServer extends Binder {
    static final String DESCRIPTOR = "com.ftpos.apiservice.aidl.systeminsider.ISystemInsider";

    private final Set<Integer> flags = new HashSet<>();
    private final Map<String, Integer> codes = new HashMap<>();

    public SystemInsiderServer setFlag(int flag) {
        flags.add(flag);
        return this;
    }

    public SystemInsiderServer putCode(String name, int code) {
        codes.put(name, code);
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 20 && code != 21) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        if (code == 20) {
            reply.writeInt(this.flags.contains(data.readInt()) ? 1 : 0);
        } else {
            Integer value = codes.get(data.readString());
            reply.writeInt(value == null ? -1 : value);
        }
        return true;
    }
}
