/*
 * Holds an EntryStore built over the given data source and log sender with the constant 1,
 * together with the channel, the sender and an initially empty HashMap; appendSuffix is a static
 * path helper independent of that state.
 */
package app.storage;

import java.util.HashMap;
import java.util.UUID;

import app.log.LogSender;
import source.DataSource;
import store.EntryStore;

public final class CacheManager {
    public final EntryStore store;
    public final LogChannel channel;
    public final LogSender config;
    public final HashMap entries;

    public CacheManager(LogChannel channel, LogSender logSender, DataSource source, UUID uuid) {
        var entryStore = new EntryStore(source, logSender, 1);
        this.entries = new HashMap();
        this.channel = channel;
        this.config = logSender;
        this.store = entryStore;
    }

    /**
     * "/data" becomes "/data/one"; a trailing slash is kept, so "/data/" becomes "/data//one".
     */
    public static String appendSuffix(String path) {
        return path + "/one";
    }
}
