package gedi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.UserHandle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connection to the SDK service that hands out the system insider binder. It is bound as
 * ServiceManager2 binds the POS system service (its context, bindServiceAsUser with the callbacks on
 * a handler thread, at most 3 seconds of waiting) and is null when it cannot be had.
 */
public class SdkServiceBinder {
    static final String ACTION = "com.ftpos.apiservice.SdkService";
    static final String PACKAGE = "com.ftpos.apiservice";
    private static volatile ISdkService service;

    public static synchronized ISdkService getService() {
        if ((service != null && service.asBinder().isBinderAlive()) || ServiceManager2.appContext == null) {
            return service;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                DebugLog2.getInstance().d("SdkServiceBinder", "onServiceConnected", "caller=" + DebugLog2.getInstance().callerTag());
                service = ISdkService.Stub.asInterface(iBinder);
                latch.countDown();
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                service = null;
            }
        };
        HandlerThread handlerThread = new HandlerThread("bindSdkService");
        handlerThread.start();
        try {
            Intent it = new Intent(ACTION);
            it.setPackage(PACKAGE);
            java.lang.reflect.Method bindAsUser = Context.class.getDeclaredMethod("bindServiceAsUser", Intent.class, ServiceConnection.class, int.class, Handler.class, UserHandle.class);
            bindAsUser.setAccessible(true);
            bindAsUser.invoke(ServiceManager2.appContext, it, connection, Context.BIND_AUTO_CREATE, new Handler(handlerThread.getLooper()), UserHandle.getUserHandleForUid(android.os.Process.myUid()));
            latch.await(3000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }
}
