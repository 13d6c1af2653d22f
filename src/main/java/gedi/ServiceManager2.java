/*
 * Keeps one process-wide connection to a remote POS system service and hands out the per-device
 * binders it exposes, such as scanner, printer and card reader. Binding goes one of two ways.
 * bindPosSysServerSync posts a reflective bindServiceAsUser call to a new HandlerThread, whose
 * connection callbacks notify bindLock while the caller waits up to 3000 ms. bindPosSysServer
 * calls bindService and waits on readyLatch for the same time. Both paths store the connected
 * interface in the static posService, which the getters read and which the disconnect and death
 * callbacks clear; the death recipient rebinds through bindPosSysServer. getInstance checks
 * permission, runs the sync bind, then creates the singleton, which holds nothing beyond the
 * application context.
 */
package gedi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ServiceManager2 {
    /**
     * Application context shared by both bind paths; the constructor and each bind call set it,
     * and the death recipient rebinds only when it is non-null.
     */
    public static Context appContext;
    /**
     * Connected service interface, or null when there is none; both connection objects set it,
     * disconnect and binder death reset it to null, and the getters test it before each remote
     * call.
     */
    public static ServiceManager posService;//系统服务
    /**
     * Replaced with a fresh count-of-one latch on every bindPosSysServer call, and counted down by
     * serviceConnection once a connection arrives.
     */
    public static CountDownLatch readyLatch;
    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built instance
     * published by another thread.
     */
    public static volatile ServiceManager2 instance = null;
    /**
     * Callback of the most recent bindPosSysServerSync call; each call overwrites it, and a
     * disconnect on the sync connection sets it to null so later events are not reported.
     */
    public static BindCallback connectionCallback;

    //服务断开重新绑定
    public static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            DebugLog2.getInstance().d("IBinder.DeathRecipient", "binderDied", "caller=" + DebugLog2.getInstance().callerTag());
            // Unlink from the dead binder before dropping it, then rebind through the latch path,
            // which blocks this thread until onServiceConnected runs or 3000 ms pass.
            if (posService != null) {
                posService.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            posService = null;
            if (appContext != null) {
                bindPosSysServer(appContext);
            }
        }
    };

    /**
     * Connection object used by bindPosSysServer; its callbacks run on the main thread and release
     * readyLatch.
     */
    public static ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            DebugLog2.getInstance().d("ServiceConnection", "onServiceConnected", "PosSysServer is connected! caller=" + DebugLog2.getInstance().callerTag());
            posService = ServiceManager.Stub.asInterface(iBinder);
            try {
                posService.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DebugLog2.getInstance().d("ServiceConnection", "onServiceConnected", "mCountDownLatch down");
                // Counted down in finally so the waiter in bindPosSysServer(Context) is released
                // even when linkToDeath throws.
                readyLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            DebugLog2.getInstance().i("ServiceConnection", "onServiceDisconnected", "ComponentName=" + (componentName != null ? componentName.toShortString() : "null") + ", caller=" + DebugLog2.getInstance().callerTag());
            // Only clears the interface and starts no rebind; the binding stays registered, so the
            // system can call onServiceConnected again if the service comes back.
            posService = null;
        }
    };

    /**
     * Monitor that pairs the caller waiting in bindPosSysServerSync with the handler thread, which
     * calls notifyAll after each connection event.
     */
    public static Object bindLock = new Object();
    /**
     * Replaced on each sync bind call and held in a static field, so the connection object stays
     * reachable while the binding is active.
     */
    public static ServiceConnection syncServiceConnection;

    /**
     * 绑定服务的回调
     */
    public interface BindCallback {

        /**
         * 成功连接后回调
         */
        void onConnected();

        /**
         * 连接失败时回调
         */
        void onFailed(int code);
    }

    /**
     * Only records the application context; all connection state lives in static fields, so any
     * instances share it.
     */
    public ServiceManager2(Context context) {
        appContext = context.getApplicationContext();
    }

    public static ServiceManager2 getInstance(Context context) {
        // Nothing is bound when the permission check fails, and later calls repeat the check
        // because no instance is stored.
        if (!PermissionChecker.hasPermission(context)) {
            Log.e("ServiceManager", "init SDK Error, No permission to call this API!");
            return null;
        }
        if (instance == null) {
            synchronized (ServiceManager2.class) {
                if (instance == null) {
                    // bindPosSysServerSync returns 1 whenever the bind call was made and its
                    // 3000 ms wait ends without interruption, connected or not, so the instance is
                    // created after a timeout as well.
                    if (bindPosSysServerSync(context, null) == 1) {
                        instance = new ServiceManager2(context);
                        DebugLog2.getInstance().i("ServiceManager", "getInstance", "new ServiceManager Instance, caller=" + DebugLog2.getInstance().callerTag());
                    }
                }
            }
        }
        return instance;
    }

    /**
     * 在后台线程绑定服务，最多等待3秒
     * @param context 上下文
     * @param callback 回调
     * @return 1，绑定调用失败或等待被中断时返回-1
     */
    public static int bindPosSysServerSync(Context context, BindCallback callback) {
        // Stored before the shortcut test. With a null callback, as getInstance passes, the
        // shortcut is skipped even when already connected. Example: posService set and callback
        // null falls through to a new reflective bind.
        connectionCallback = callback;
        // When a connection already exists, the callback fires at once and no new bind is made.
        if (posService != null && connectionCallback != null) {
            connectionCallback.onConnected();
            return 1;
        }
        appContext = context.getApplicationContext();

        // One-element array so the posted lambda can write a result that this method reads after
        // waiting; it stays 1 unless the reflective call fails.
        final int[] bindResult = {1};
        // A new looper thread for each call. Its handler is passed to bindServiceAsUser, so the
        // connection callbacks run on this thread rather than on the main thread and can run while
        // the caller blocks.
        HandlerThread handlerThread = new HandlerThread("bindPosSysServer");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Any message wakes the thread waiting in bindPosSysServerSync; returning false
                // lets Handler.handleMessage run too.
                synchronized (bindLock) {
                    bindLock.notifyAll();
                }
                return false;
            }
        });

        // The bind runs on the handler thread, not on the caller's thread, so the caller goes
        // straight on to the timed wait below.
        handler.post(() -> {
            syncServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    DebugLog2.getInstance().d("ServiceConnectionSync", "onServiceConnected", "PosSysServer is connected! caller=" + DebugLog2.getInstance().callerTag());
                    try {
                        posService = ServiceManager.Stub.asInterface(iBinder);
                        posService.asBinder().linkToDeath(deathRecipient, 0);
                        if (posService == null) {
                            if (connectionCallback != null)
                                connectionCallback.onFailed(-1);
                        } else {
                            if (connectionCallback != null) {
                                connectionCallback.onConnected();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sent after the try block, so the waiter is woken whether linking and the
                    // callback succeeded or threw.
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    DebugLog2.getInstance().i("ServiceConnectionSync", "onServiceDisconnected", "ComponentName=" + (componentName != null ? componentName.toShortString() : "null") + ", PosSysServer is Disconnected! caller=" + DebugLog2.getInstance().callerTag());
                    if (posService != null) {
                        posService = null;
                    }
                    if (connectionCallback != null) {
                        connectionCallback = null;
                    }
                    // Wakes the waiter on a disconnect as well; that still yields 1, because only
                    // the bind-failure path changes bindResult.
                    handler.sendEmptyMessage(0);
                }
            };
            try {
                DebugLog2.getInstance().i("ServiceManager", "bindPosSysServerSync", "caller=" + DebugLog2.getInstance().callerTag());
                Intent it = new Intent();
                // Action and explicit package together make the intent name a single service to
                // bind.
                it.setAction("com.ft.possystemapi.server.PosSysapiService");
                it.setPackage("com.ft.possystemapi.server");
                // 通过反射调用bindServiceAsUser，连接回调在handler线程执行
                java.lang.reflect.Method bindAsUser = Context.class.getDeclaredMethod("bindServiceAsUser", new Class[]{Intent.class, ServiceConnection.class, int.class, Handler.class, UserHandle.class});
                bindAsUser.setAccessible(true);
                // BIND_AUTO_CREATE starts the service if it is not running, and the UserHandle
                // derived from this process's own uid makes the bind for the current user.
                bindAsUser.invoke(appContext, it, syncServiceConnection, Context.BIND_AUTO_CREATE, handler, UserHandle.getUserHandleForUid(android.os.Process.myUid()));
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                // A failed reflective call tells the callback and wakes the waiter, which then
                // returns -1.
                e.printStackTrace();
                bindResult[0] = -1;
                if (connectionCallback != null)
                    connectionCallback.onFailed(-1);
                handler.sendEmptyMessage(0);
            }

        });
        long timeout = 3000;
        // Returns on notify or on timeout alike; only a failed bind call or an interrupt changes the
        // result.
        synchronized (bindLock) {
            try {
                bindLock.wait(timeout);
            } catch (Exception e) {
                DebugLog2.getInstance().d("ServiceManager", "bindPosSysServerSync", "Occurs Exception");
                return -1;
            }
        }
        // A value of -1 here means the reflective bind call itself failed, not that the connection
        // timed out.
        if (bindResult[0] != 1) {
            return -1;
        }
        DebugLog2.getInstance().d("ServiceManager", "bindPosSysServerSync", "Connect PosSysServer Success!");
        return 1;
    }

    @Deprecated
    public static int bindPosSysServer(Context context) {
        // Holds the class monitor, the same one getInstance locks, so this bind and singleton
        // creation never overlap; the lock is kept for the whole wait of up to 3000 ms.
        synchronized (ServiceManager2.class) {
            DebugLog2.getInstance().i("ServiceManager", "bindPosSysServer", "caller=" + DebugLog2.getInstance().callerTag());
            Intent intent;
            // A new latch on each call, because an earlier latch already at zero would let await
            // return at once without any new connection.
            readyLatch = new CountDownLatch(1);
            intent = new Intent("com.ft.possystemapi.server.PosSysapiService");
            intent.setPackage("com.ft.possystemapi.server");

            appContext = context.getApplicationContext();
            // The boolean result of bindService is not checked; if nothing connects, the wait
            // below times out and -1 is returned.
            appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            try {
                // Timed, because on the main thread the connection callback cannot run while
                // this thread waits.
                if (!readyLatch.await(3000, TimeUnit.MILLISECONDS)) {
                    return -1;
                }
                DebugLog2.getInstance().d("ServiceManager", "bindPosSysServer", "Service Connected");
                return 1;
            } catch (InterruptedException e) {
                e.printStackTrace();
                DebugLog2.getInstance().d("ServiceManager", "bindPosSysServer", "Occurs InterruptedException");
                return -1;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog2.getInstance().d("ServiceManager", "bindPosSysServer", "Occurs Other Exception");
                return -1;
            }
        }
    }

    /**
     * Returns null when not connected or when the remote call throws RemoteException; the
     * getters below follow the same rule.
     */
    public static IBinder getScannerBinder() {
        try {
            if (posService != null) {
                return posService.getScannerBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IBinder getPrinterBinder() {
        try {
            if (posService != null) {
                return posService.getPrinterBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IBinder getPinpadBinder() {
        try {
            if (posService != null) {
                return posService.getPinpadBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IBinder getCardReaderBinder() {
        try {
            if (posService != null) {
                return posService.getCardReaderBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IBinder getSystemBinder() {
        try {
            if (posService != null) {
                return posService.getSystemBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static IBinder getInstallerBinder() {
        try {
            if (posService != null) {
                return posService.getInstallerBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Like the other getters, this asks the service for a binder on every call, and nothing is
     * cached here.
     */
    public static IBinder getLauncherBinder() {
        try {
            if (posService != null) {
                return posService.getLauncherBinder();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
}
