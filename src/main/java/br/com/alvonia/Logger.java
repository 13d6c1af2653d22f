/*
 * Sends log messages to an SLF4J logger when that library can be loaded, and to Android's Log
 * otherwise. The first NoClassDefFoundError from LoggerFactory clears the shared slf4jAvailable
 * flag, so later instances and static log calls skip SLF4J at once. An instance fixes its tag and
 * SLF4J logger when it is built. The static log methods look up a logger on each call and map
 * Android priority constants to levels. On the Android path, {} placeholders are filled in locally
 * by format.
 */
package br.com.alvonia;

import android.util.Log;

import java.nio.charset.Charset;

import org.slf4j.LoggerFactory;

public class Logger {
    /**
     * Shared by every instance and by the static log calls; once set false, nothing in this class
     * sets it true again.
     */
    private static boolean slf4jAvailable = true;

    private String tag;
    /**
     * Null when SLF4J was unavailable at construction, which sends all of this instance's output
     * to Android's Log.
     */
    private org.slf4j.Logger slf4jLogger;

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    private Logger(String name) {
        tag = name;
        slf4jLogger = null;
        if (slf4jAvailable) {
            try {
                slf4jLogger = LoggerFactory.getLogger(tag);
            } catch (NoClassDefFoundError e) {
                slf4jAvailable = false;
            }
        }
    }

    /**
     * Looks up the SLF4J logger for the tag on every call instead of caching it; any priority
     * other than error, warn or info, e.g. Log.VERBOSE or Log.ASSERT, is logged as debug.
     */
    public static void log(int priority, String tag, String message) {
        org.slf4j.Logger slf4jLogger = null;
        if (slf4jAvailable) {
            try {
                slf4jLogger = LoggerFactory.getLogger(tag);
            } catch (NoClassDefFoundError e) {
                slf4jAvailable = false;
            }
        }
        if (slf4jLogger == null) {
            switch (priority) {
                case Log.ERROR:
                    Log.e(tag, message);
                    break;
                case Log.WARN:
                    Log.w(tag, message);
                    break;
                case Log.INFO:
                    Log.i(tag, message);
                    break;
                default:
                    Log.d(tag, message);
                    break;
            }
        } else {
            switch (priority) {
                case Log.ERROR:
                    slf4jLogger.error(message);
                    break;
                case Log.WARN:
                    slf4jLogger.warn(message);
                    break;
                case Log.INFO:
                    slf4jLogger.info(message);
                    break;
                default:
                    slf4jLogger.debug(message);
                    break;
            }
        }
    }

    public static void log(int priority, byte[] tag, byte[] message) {
        log(priority, new String(tag, Charset.forName("UTF-8")), new String(message, Charset.forName("UTF-8")));
    }

    /**
     * Replaces {} from left to right with each argument's toString, searching from the start every
     * time, so "a {} b {}" with (1) gives "a 1 b {}". Extra arguments are dropped, and a null
     * argument throws NullPointerException.
     */
    private String format(String text, Object... args) {
        StringBuffer f = new StringBuffer(text);
        for (Object a : args) {
            int p = f.indexOf("{}");
            if (p >= 0) {
                f.replace(p, p + 2, a.toString());
            }
        }
        return f.toString();
    }

    public void debug(String message) {
    }

    public void debug(String message, Object... args) {
    }

    public void info(String message) {
        if (slf4jLogger != null) {
            slf4jLogger.info(message);
        } else {
            Log.i(tag, message);
        }
    }

    public void info(String message, Object... args) {
        if (slf4jLogger != null) {
            // SLF4J does its own {} substitution, so the local format is used only on the Android
            // path.
            slf4jLogger.info(message, args);
        } else {
            Log.i(tag, format(message, args));
        }
    }

    public void warn(String message) {
        if (slf4jLogger != null) {
            slf4jLogger.warn(message);
        } else {
            Log.w(tag, message);
        }
    }

    public void warn(String message, Object... args) {
        if (slf4jLogger != null) {
            slf4jLogger.warn(message, args);
        } else {
            Log.w(tag, format(message, args));
        }
    }

    public void error(String message) {
        if (slf4jLogger != null) {
            slf4jLogger.error(message);
        } else {
            Log.e(tag, message);
        }
    }

    public void error(String message, Object... args) {
        if (slf4jLogger != null) {
            slf4jLogger.error(message, args);
        } else {
            Log.e(tag, format(message, args));
        }
    }

    public void error(String message, Throwable t) {
        if (slf4jLogger != null) {
            slf4jLogger.error(message, t);
        } else {
            // The Android path logs only the message text and prints the stack trace to standard
            // error separately.
            Log.e(tag, message);
            t.printStackTrace();
        }
    }
}
