package app.net;

import java.util.concurrent.RejectedExecutionException;

/**
 * Told how a request ended. A request that could not even be queued counts as failed.
 */
public interface RequestListener {

    void onSuccess(Response response);

    void onError(Exception error);

    default void onRejected(RejectedExecutionException error) {
        onError(error);
    }
}
