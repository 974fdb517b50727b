package executor;

/**
 * Creates the worker threads that background tasks run on. The thread is returned unstarted.
 */
public final class BackgroundExecutor {

    private BackgroundExecutor() {
    }

    public static Thread newThread(Runnable task) {
        Thread thread = new Thread(task, "background");
        thread.setDaemon(true);
        return thread;
    }
}
