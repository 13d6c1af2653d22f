package gedi;

import android.util.Log;

import br.com.alvonia.Logger;

/**
 * Log lines and the error messages of the terminal service clients, and their permission gate.
 */
public class DebugLog {
    public static void log(String tag, String message) {
        Logger.log(Log.DEBUG, tag, message);
    }

    public static String permissionDeniedMessage() {
        return "no permission to call this API";
    }

    public static String getRangeErrorMessage() {
        return "parameter out of range";
    }

    /**
     * The callers' permission check is always in force.
     */
    public static boolean isPermissionCheckEnabled() {
        return true;
    }
}
