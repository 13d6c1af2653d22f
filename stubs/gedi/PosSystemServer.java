// Stand-in for the POS system service process behind ServiceManager: a
// Binder answering the Proxy's transactions with the binders it hands out, the system manager (8),
// the installer (9) and the launcher (10), all over one device file system at root. This host has
// no printer, card reader, pinpad or scanner service, so 2 to 5 give null. die() plays the process
// dying: it tells the death recipients linked to it.
package gedi;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PosSystemServer extends Binder {
    public final SystemManagerServer system;
    public final PackageInstallerServer installer;
    public final LauncherServer launcher;
    private final List<DeathRecipient> recipients = new CopyOnWriteArrayList<>();

    public PosSystemServer(File root) {
        system = new SystemManagerServer(root);
        installer = new PackageInstallerServer(root);
        launcher = new LauncherServer(installer);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        IBinder binder;
        switch (code) {
            case 2:
            case 3:
            case 4:
            case 5:
                binder = null;
                break;
            case 8:
                binder = system;
                break;
            case 9:
                binder = installer;
                break;
            case 10:
                binder = launcher;
                break;
            default:
                return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface("com.ft.possystemapi.server.IServiceManager");
        reply.writeNoException();
        reply.writeStrongBinder(binder);
        return true;
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) {
        recipients.add(recipient);
    }

    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return recipients.remove(recipient);
    }

    public void die() {
        for (DeathRecipient recipient : recipients) {
            recipient.binderDied();
        }
    }
}
