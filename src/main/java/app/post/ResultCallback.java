package app.post;

/**
 * Work run once a result is known.
 */
public interface ResultCallback extends Runnable {
}
