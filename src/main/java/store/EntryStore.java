package store;

import app.log.LogSender;
import source.DataSource;

/**
 * Entries read from source and (de)serialized with serializer; version is the store format.
 */
public class EntryStore {

    public final DataSource source;
    public final LogSender serializer;
    public final int version;

    public EntryStore(DataSource source, LogSender serializer, int version) {
        this.source = source;
        this.serializer = serializer;
        this.version = version;
    }
}
