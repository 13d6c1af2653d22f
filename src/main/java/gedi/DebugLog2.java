package gedi;

import android.util.Log;

import br.com.alvonia.Logger;

/**
 * Log lines of the POS system API client, tagged with the class and the method they come from.
 */
public class DebugLog2 {
    private static final DebugLog2 instance = new DebugLog2();

    public static DebugLog2 getInstance() {
        return instance;
    }

    public void d(String className, String method, String msg) {
        Logger.log(Log.DEBUG, className, method + ": " + msg);
    }

    public void i(String className, String method, String msg) {
        Logger.log(Log.INFO, className, method + ": " + msg);
    }

    /**
     * Names the method that called the one asking, as class.method; "unknown" at the bottom of the
     * stack.
     */
    public String callerTag() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        if (trace.length < 3) {
            return "unknown";
        }
        return trace[2].getClassName() + "." + trace[2].getMethodName();
    }
}
