package app.logs;

/**
 * A log waiting in a batch of a log channel.
 */
public interface LogEntry extends model.Log {
}
