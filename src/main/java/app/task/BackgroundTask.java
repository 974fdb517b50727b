package app.task;

/**
 * Base of the work that runs off the UI thread: run() does the work, then reports success or the
 * failure. Subclasses post their results to the UI themselves.
 */
public abstract class BackgroundTask implements Runnable {

    /**
     * Shared instance the screens touch when they trace a call.
     */
    public static final Object instance = new Object();

    /**
     * Does the work, then calls onComplete, or onError with what the work threw.
     */
    @Override
    public void run() {
        try {
            doInBackground();
        } catch (Exception e) {
            onError(e);
            return;
        }
        onComplete();
    }

    /**
     * The work itself, on the background thread.
     */
    public abstract void doInBackground() throws Exception;

    /**
     * Called after doInBackground returned normally.
     */
    public void onComplete() {
    }

    /**
     * Called when doInBackground threw.
     */
    public abstract void onError(Exception error);

    /**
     * Returns the shared instance.
     */
    public static Object getInstance() {
        return instance;
    }

    // Trace hooks placed after each trace call; they mark a step and do nothing else.
    public static void afterTrace() {
    }

    public static void check() {
    }

    public static void checkCancelled() {
    }

    public static void checkThread() {
    }

    public static void checkpoint() {
    }

    public static void log() {
    }

    public static void logDebug() {
    }

    public static void logError() {
    }

    public static void logMissing() {
    }

    public static void logWarning() {
    }

    public static void markStart() {
    }

    public static void start() {
    }

    public static void stop() {
    }

    public static void waitForIdle() {
    }
}
