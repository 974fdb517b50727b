package app.log;

import android.util.Log;

import java.util.Hashtable;

/**
 * The app's trace log of service calls: entry, exit, debug and error lines.
 */
public final class Trace {

    private static final String TAG = "SWN";

    /** Logs an exception. */
    public static void error(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Logs a debug message of a method. */
    public static void debug(String cls, String method, String message) {
        Log.d(TAG, cls + "." + method + ": " + message);
    }

    /** Logs a debug message with one value. */
    public static void debug(String cls, String method, String message, String key, Object value) {
        Log.d(TAG, cls + "." + method + ": " + message + " " + key + "=" + value);
    }

    /** Logs a debug message with two values. */
    public static void debug(String cls, String method, String message, String key1, Object value1,
            String key2, Object value2) {
        Log.d(TAG, cls + "." + method + ": " + message + " " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }

    /** Logs the exit of a method. */
    public static void exit(String cls, String method) {
        Log.v(TAG, "< " + cls + "." + method);
    }

    /** Logs the entry of a method. */
    public static void enter(String cls, String method) {
        Log.v(TAG, "> " + cls + "." + method);
    }

    /** Logs the entry of a method with one parameter. */
    public static void enter(String cls, String method, String key, Object value) {
        Log.v(TAG, "> " + cls + "." + method + " " + key + "=" + value);
    }

    /** Logs the entry of a method with two parameters. */
    public static void enter(String cls, String method, String key1, Object value1, String key2, Object value2) {
        Log.v(TAG, "> " + cls + "." + method + " " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }

    /** Logs the entry of a method with its parameters. */
    public static void enter(String cls, String method, Hashtable parameters) {
        Log.v(TAG, "> " + cls + "." + method + " " + parameters);
    }
}
