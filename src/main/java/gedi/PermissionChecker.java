package gedi;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The Android permission an app holds to use the POS system API.
 */
public class PermissionChecker {
    public static final String POS_SYSTEM_API = "br.com.alvonia.gedi.permission.POS_SYSTEM_API";

    public static boolean hasPermission(Context context) {
        return context.checkSelfPermission(POS_SYSTEM_API) == PackageManager.PERMISSION_GRANTED;
    }
}
