package app.report;

/**
 * A crash-report log waiting in a batch of a log channel.
 */
public interface CrashRecord extends model.Log {
}
