package services;

/**
 * Marks a service container whose group repository gets the free-space helper that the
 * synchronization checks before it stores each page.
 */
public final class ServiceDelegate {
}
