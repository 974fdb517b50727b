package app.logging;

/**
 * Trace hook called after the trace calls of a method; does nothing.
 */
public final class LogWriter {

    private LogWriter() {
    }

    public static void flush() {
    }
}
