package app.format;

/**
 * A crash-report log (report, thread or attachment log).
 */
public interface FrameSource extends model.Log {
}
