package app.state;

import android.util.Log;

import java.io.File;
import java.util.UUID;

import com.microsoft.appcenter.crashes.Crashes;
import com.obmerex.mobile.SWNApplication;

/**
 * State shared by the whole app: the work-offline switch, the logged-in user and new ids.
 */
public final class AppState {

    /**
     * True while the user works offline, on the locally synchronized data only.
     */
    public static boolean offline;

    private AppState() {
    }

    /**
     * Returns a new unique id for a message, task, location or tag made on this device.
     */
    public static String newId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Returns the login name of the logged-in user, or null when nobody is logged in.
     */
    public static String getUserName() {
        return SWNApplication.session == null ? null : (String) SWNApplication.session.binder;
    }

    /**
     * Returns the text of an exception with its stack trace, as a crash report records it.
     */
    public static String describeException(Throwable exception) {
        return Log.getStackTraceString(exception);
    }

    /**
     * Returns the file of the saved crash report id with the given extension (".json"), or null
     * while crash reporting has not started.
     */
    public static File errorLogFile(UUID id, String extension) {
        return Crashes.errorLogFile(id, extension);
    }
}
