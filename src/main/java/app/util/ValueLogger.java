package app.util;

import android.util.Log;

/**
 * Writes a list of values to the debug log as one line.
 */
public final class ValueLogger {

    private static final String TAG = "SWN";

    /**
     * Logs the values separated by spaces; {ENTITY_SAVED, "42"} gives "IMS entity saved 42".
     */
    public static void log(Object[] values) {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
            if (i > 0)
                line.append(' ');
            line.append(values[i]);
        }
        Log.d(TAG, line.toString());
    }
}
