package app.request;

import java.io.IOException;

/**
 * Tells whether a failed request is worth retrying.
 */
public final class ErrorClassifier {

    private ErrorClassifier() {
    }

    /**
     * Network failures (IOException, including timeouts) are retryable; anything else is not.
     */
    public static boolean isRetryable(Exception error) {
        return error instanceof IOException;
    }
}
