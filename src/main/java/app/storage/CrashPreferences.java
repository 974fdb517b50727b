package app.storage;

import android.content.SharedPreferences;

/**
 * Holds the shared preferences of the crash reporting; set when crash reporting starts.
 */
public final class CrashPreferences {

    public static SharedPreferences preferences;

    private CrashPreferences() {
    }
}
