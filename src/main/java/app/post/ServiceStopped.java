package app.post;

/**
 * The error a channel finishes with when it is stopped.
 */
public class ServiceStopped extends Exception {

    public ServiceStopped() {
        super("service stopped");
    }
}
