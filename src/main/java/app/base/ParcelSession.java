package app.base;

/**
 * A job-service session that owns work items while they run.
 */
public class ParcelSession {
}
