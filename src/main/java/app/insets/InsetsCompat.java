package app.insets;

import android.os.Build;

/**
 * The platform version the insets code runs on, under the names its readers use.
 */
public final class InsetsCompat {

    public static final int sdkInt = Build.VERSION.SDK_INT;
    public static final int level = sdkInt;
    public static final int value = sdkInt;

    private InsetsCompat() {
    }
}
