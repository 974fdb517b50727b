package app.files;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Storage of pending logs: rows in database, large payloads as one file per id under
 * directory/&lt;group&gt;. groupIds maps a group name plus batch key to the ids in that batch;
 * pendingIds are the ids handed out and not yet deleted.
 */
public class FileStorage {

    public final File directory;
    public final Database database;
    public final Map groupIds = new HashMap();
    public final Set pendingIds = new HashSet();

    public FileStorage(File directory, Database database) {
        this.directory = directory;
        this.database = database;
    }

    /**
     * The payload file of id in dir.
     */
    public static File fileFor(File dir, Long id) {
        return new File(dir, id + ".json");
    }

    /**
     * The table of pending logs.
     */
    public static class Database {

        public final SQLiteDatabase db;
        public final String table;

        public Database(SQLiteDatabase db, String table) {
            this.db = db;
            this.table = table;
        }

        /**
         * Deletes the rows whose column holds value.
         */
        public int delete(String column, Long value) {
            return db.delete(table, column + " = ?", new String[] {String.valueOf(value)});
        }
    }
}
