package util;

import app.task.BackgroundTask;

/**
 * Thread hook of the login screen, placed after its trace calls like the BackgroundTask hooks.
 */
public final class ThreadHelper {

    private ThreadHelper() {
    }

    /**
     * Marks a step that runs on the UI thread; it does nothing else.
     */
    public static void assertUIThread() {
        BackgroundTask.checkThread();
    }
}
