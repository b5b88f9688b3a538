/*
 * Static wrappers over android.util.Log that add nothing to the message. Six names log at debug
 * level, trace and verbose log at verbose level, four names log at info and four at error.
 */
package logging;

import android.util.Log;

/**
 * The app's log: every call writes one line to android.util.Log under the given tag.
 * The several names stand for the log levels the callers chose.
 */
public class Logger {

    /**
     * All six debug-level names behave the same, so a caller may use any of them.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void Debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logCat(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Verbose is the lowest of the levels used here, below debug.
     */
    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void Info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * This is the only overload that passes a Throwable, which Log.e writes after the message as
     * its stack trace.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
