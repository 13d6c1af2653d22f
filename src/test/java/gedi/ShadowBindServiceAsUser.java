/*
 * Routes ContextImpl's five-argument bindServiceAsUser to Robolectric's bindService taking an
 * executor, with handler::post as the executor so connection callbacks run on the given handler;
 * the user handle is ignored.
 */
package gedi;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Completes the host: the 5-argument bindServiceAsUser, callbacks posted to the given handler. */
@Implements(className = "android.app.ContextImpl")
public class ShadowBindServiceAsUser extends ShadowContextImpl {
    @Implementation
    protected boolean bindServiceAsUser(Intent intent, ServiceConnection conn, int flags, Handler handler, UserHandle user) {
        return bindService(intent, flags, handler::post, conn);
    }
}
