package app.format;

/**
 * A part of a crash-report log, such as a thread or a stack frame.
 */
public interface FrameBuilder extends model.LogSerializer {
}
