package sync;

/**
 * Settings handed to a cipher; none are read yet.
 */
public class SyncSettings {
}
