/*
 * Tests how ServiceManager2 binds the system API service through Robolectric's bind shadows. reset
 * clears its static fields so each test starts unbound, and serve makes a PosSystemServer answer
 * the service's explicit intent. The tests cover a missing permission, binding and reading the
 * binders, rebinding to a new server after the first dies, giving up when the rebind gets no
 * connection, and a bind call that throws.
 */
package gedi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.UserHandle;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBindServiceAsUser.class)
public class ServiceManager2Test {
    @Rule
    public TemporaryFolder root = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // These statics outlive a test, so without clearing them a later test would find an
        // earlier binding.
        ServiceManager2.instance = null;
        ServiceManager2.posService = null;
        ServiceManager2.appContext = null;
    }

    static PosSystemServer serve(Application app, PosSystemServer server) {
        Intent it = new Intent("com.ft.possystemapi.server.PosSysapiService").setPackage("com.ft.possystemapi.server");
        // Robolectric hands out server only for an intent equal to this one, with the same action
        // and package.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(it, new ComponentName("com.ft.possystemapi.server", "PosSysapiService"), server);
        return server;
    }

    @Test
    public void withoutPermissionNothingIsBound() {
        serve(app, new PosSystemServer(root.getRoot()));
        // A server is registered, but without the permission getInstance returns null and no
        // binder is reachable.
        assertNull(ServiceManager2.getInstance(app));
        assertNull(ServiceManager2.getSystemBinder());
    }

    @Test
    public void bindsServiceAndRebindsWhenItDies() throws Exception {
        shadowOf(app).grantPermissions(PermissionChecker.POS_SYSTEM_API);
        PosSystemServer first = serve(app, new PosSystemServer(root.getRoot()));
        assertNotNull(ServiceManager2.getInstance(app));
        assertSame(first.system, ServiceManager2.getSystemBinder());
        assertSame(first.installer, ServiceManager2.getInstallerBinder());
        assertSame(first.launcher, ServiceManager2.getLauncherBinder());
        assertNull(ServiceManager2.getPrinterBinder());

        // The new server is registered before the death so that the rebind connects to it.
        PosSystemServer second = serve(app, new PosSystemServer(root.getRoot()));
        // The death notice comes on another thread; the rebind's callback on the main looper.
        Thread death = new Thread(first::die);
        death.start();
        // The dying thread waits for the rebind, whose connection callback is posted to the main
        // looper. Idling the looper between short joins lets that callback run; a plain join would
        // never return.
        while (death.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            death.join(10);
        }
        assertSame(second.installer, ServiceManager2.getInstallerBinder());
    }

    @Test
    public void aRebindThatGetsNoConnectionGivesUp() throws Exception {
        ServiceManager2.appContext = app;
        // The rebind can never connect. The daemon thread cannot keep the JVM alive, and the
        // bounded join turns a hang into a failed assertion.
        shadowOf(app).declareActionUnbindable("com.ft.possystemapi.server.PosSysapiService");
        Thread death = new Thread(ServiceManager2.deathRecipient::binderDied);
        death.setDaemon(true);
        death.start();
        death.join(5000);
        assertFalse(death.isAlive());
    }

    @Test
    public void aRefusedBindCallIsReportedAsAFailure() {
        // getApplicationContext returns this wrapper, so the throwing bindServiceAsUser is used
        // instead of the application's own.
        Context refusing = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public boolean bindServiceAsUser(Intent intent, ServiceConnection conn, int flags, Handler handler, UserHandle user) {
                throw new SecurityException("bindServiceAsUser");
            }
        };
        int[] failure = new int[1];
        assertEquals(-1, ServiceManager2.bindPosSysServerSync(refusing, new ServiceManager2.BindCallback() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onFailed(int code) {
                failure[0] = code;
            }
        }));
        // The failure must show up both as the -1 return and through onFailed.
        assertEquals(-1, failure[0]);
    }
}
