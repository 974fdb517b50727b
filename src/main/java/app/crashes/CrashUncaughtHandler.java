/*
 * Saves an uncaught exception through the App Center Crashes instance, with a description built by
 * AppState. It then passes the exception to previousHandler, or kills the process when that field
 * is null. JSON or IO failures while saving are swallowed, so the hand-off still runs.
 */
package app.crashes;

import android.os.Process;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;

import org.json.JSONException;

import app.state.AppState;

public final class CrashUncaughtHandler implements Thread.UncaughtExceptionHandler {
    
    public Thread.UncaughtExceptionHandler previousHandler;

    public CrashUncaughtHandler() {
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable exception) {
        final Crashes crashes = Crashes.getInstance();
        try {
            crashes.saveUncaughtException(thread, exception, AppState.describeException(exception));
        } catch (JSONException | IOException e) {
        }

        /* Pass the exception on to the previous handler, if there is one. */
        final Thread.UncaughtExceptionHandler handler = this.previousHandler;
        if (handler != null) {
            handler.uncaughtException(thread, exception);
        } else {
            /* Otherwise just exit. */
            Process.killProcess(Process.myPid());
            // Reached only if killProcess returned; exits with status 10.
            System.exit(10);
        }
    }
}
