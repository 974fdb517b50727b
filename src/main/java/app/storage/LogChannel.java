package app.storage;

import android.os.Handler;

import app.files.FileStorage;
import app.sync.ActionRunnable;

/**
 * A log channel: its work runs on handler, large logs lie in fileStorage. flush schedules a check
 * of a group's pending logs; finish stops the channel after an error.
 */
public class LogChannel {

    public Handler handler;
    public FileStorage fileStorage;

    /**
     * False once finish was called with a terminal error.
     */
    public boolean enabled = true;

    /**
     * The error the channel last finished with, or null.
     */
    public Exception error;

    /**
     * True while no group has pending batches.
     */
    public boolean idle = true;

    public LogChannel(Handler handler, FileStorage fileStorage) {
        this.handler = handler;
        this.fileStorage = fileStorage;
    }

    /**
     * Schedules one check of state's pending logs, unless one is already scheduled.
     */
    public void flush(LogGroupState state) {
        if (!state.scheduled) {
            state.scheduled = true;
            handler.post(new ActionRunnable(8, state));
        }
    }

    public void checkPendingLogs(LogGroupState state) {
        idle = state.pendingBatches.isEmpty();
    }

    public void finish(boolean terminal, Exception error) {
        this.error = error;
        if (terminal) {
            enabled = false;
        }
    }
}
