/*
 * Runs one of four callbacks chosen by kind. Each kind casts the untyped target and payload to its
 * own types. Kind 0 highlights the group being synced, kind 1 stops a log channel and releases a
 * semaphore, and kind 2 settles a failed batch of crash records. Kind 3, built by the second
 * constructor, passes a rejected execution to a listener.
 */
package app.sync;

import com.microsoft.appcenter.crashes.Crashes;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

import app.core.ContextHolder;
import app.log.LogSender;
import app.model.Endpoint;
import app.model.RequestCallback;
import app.post.PostRunnable;
import app.post.LogChannelHandle;
import app.post.ServiceStopped;
import app.report.CrashRecord;
import app.request.ErrorClassifier;
import app.net.RequestListener;
import app.storage.LogChannel;
import app.storage.LogGroupState;

public final class UiCallback implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * The target and payload types must fit kind, or run throws ClassCastException. For example,
     * kind 0 needs a SynchronizationActivity target and an Endpoint payload.
     */
    public UiCallback(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    /**
     * The roles are swapped here: the listener goes in payload and the error in target, which is
     * how the default branch reads them back.
     */
    public UiCallback(RequestListener listener, RejectedExecutionException error) {
        this.kind = 3;
        this.payload = listener;
        this.target = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // The long id is cast to int to fit syncingGroupId, which the adapter uses to pick
                // the highlighted row.
                int id = (int) ((Endpoint) this.payload).getId();
                SynchronizationActivity activity = (SynchronizationActivity) this.target;
                activity.syncingGroupId = id;
                activity.groupAdapter.notifyDataSetChanged();
                return;
            case 1:
                LogChannelHandle handle = (LogChannelHandle) this.target;
                LogChannel host = handle.channel;
                host.finish(false, new ServiceStopped());
                ((Semaphore) this.payload).release();
                return;
            case 2:
                RequestCallback callback = (RequestCallback) this.target;
                LogChannel host2 = (LogChannel) callback.target;
                LogGroupState state = (LogGroupState) callback.owner;
                String key = (String) callback.payload;
                String stateKey = state.key;
                // Removing by key lets only one callback settle a batch. If the batch is already
                // gone, nothing runs and finish is not called again.
                List<CrashRecord> remove = (List<CrashRecord>) state.pendingBatches.remove(key);
                if (remove != null) {
                    Exception error = (Exception) this.payload;
                    boolean isRetryable = ErrorClassifier.isRetryable(error);
                    // A retryable error only adds the batch size to failedLogCount. Otherwise each
                    // record is posted with the error, and only when a context holder is present.
                    if (isRetryable) {
                        state.failedLogCount += remove.size();
                    } else {
                        ContextHolder holder = state.context;
                        if (holder != null) {
                            for (CrashRecord record : remove) {
                                LogSender exceptionLog = new LogSender(holder, error);
                                PostRunnable runnable = new PostRunnable(holder, record, exceptionLog, 3);
                                Crashes crashes = (Crashes) holder.crashes;
                                // Each post is made while holding the lock on the crashes object.
                                synchronized (crashes) {
                                    crashes.post(runnable, null, null);
                                }
                            }
                        }
                    }
                    // finish gets true for a final failure and false for one that may be retried.
                    host2.finish(!isRetryable, error);
                }
                return;
            default:
                ((RequestListener) this.payload).onRejected((RejectedExecutionException) this.target);
                return;
        }
    }
}
