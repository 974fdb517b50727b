package cache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import app.data.Group;
import app.model.PageInfo;
import app.model.ResultCode;

/**
 * In-memory cache of server results. A key is an Object[] compared element by element; an entry
 * expires cacheTimeout milliseconds after it was stored. Removing a key drops every entry whose
 * key starts with it, so a short key drops all the pages stored under it.
 */
public final class CacheHolder {

    /**
     * The shared holder; its cacheTimeout is the user's cache expiration.
     */
    public static final CacheHolder instance = new CacheHolder();

    /**
     * Milliseconds an entry stays valid; the user settings' default is five minutes.
     */
    public int cacheTimeout = 300000;

    private final ArrayList<Object[]> keys = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();
    private final ArrayList<Long> times = new ArrayList<>();

    private CacheHolder() {
    }

    private static Object[] toKey(Object key) {
        return key instanceof Object[] ? (Object[]) key : new Object[] {key};
    }

    /**
     * Returns the value stored under key, or null if there is none or it has expired.
     */
    public static Object get(Object key) {
        Object[] k = toKey(key);
        synchronized (instance) {
            for (int i = 0; i < instance.keys.size(); i++) {
                if (Arrays.deepEquals(instance.keys.get(i), k)) {
                    if (System.currentTimeMillis() - instance.times.get(i) > instance.cacheTimeout) {
                        instance.removeAt(i);
                        return null;
                    }
                    return instance.values.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Stores value under key, replacing what was stored under the same key.
     */
    public static void put(Object key, Object value) {
        Object[] k = toKey(key);
        synchronized (instance) {
            for (int i = 0; i < instance.keys.size(); i++) {
                if (Arrays.deepEquals(instance.keys.get(i), k)) {
                    instance.removeAt(i);
                    break;
                }
            }
            instance.keys.add(k);
            instance.values.add(value);
            instance.times.add(System.currentTimeMillis());
        }
    }

    /**
     * Drops every entry whose key starts with the elements of key.
     */
    public static void invalidate(Object key) {
        Object[] prefix = toKey(key);
        synchronized (instance) {
            for (int i = instance.keys.size() - 1; i >= 0; i--) {
                Object[] k = instance.keys.get(i);
                if (k.length >= prefix.length
                        && Arrays.deepEquals(Arrays.copyOf(k, prefix.length), prefix)) {
                    instance.removeAt(i);
                }
            }
        }
    }

    /** Cache key of one page of a result: the key parts followed by the page. */
    public static Object[] pageKey(Object[] keyParts, PageInfo page) {
        Object[] key = new Object[keyParts.length + 1];
        System.arraycopy(keyParts, 0, key, 0, keyParts.length);
        key[keyParts.length] = page;
        return key;
    }

    /** Cache key of one page of a message's contact points, with the filters in order. */
    public static Object[] contactPointsKey(String messageId, Vector contactPointTypes, Vector recipientFilter,
            Integer gwbIndex, Integer statusId, PageInfo page) {
        return new Object[] {messageId, contactPointTypes, recipientFilter, gwbIndex, statusId, page};
    }

    /** Cache key of one page of the groups list, under GROUPS. */
    public static Object[] groupsKey(boolean showingLocal, String searchQuery, PageInfo page) {
        return new Object[] {ResultCode.GROUPS, showingLocal, searchQuery, page};
    }

    /** Cache key of one page of the IMS console, under IMS_CONSOLE and the crumb shown. */
    public static Object[] imsConsoleKey(Group crumb, PageInfo page, boolean ascending, String sortKey) {
        if (crumb == null)
            return new Object[] {ResultCode.IMS_CONSOLE, page, ascending, sortKey};
        return new Object[] {ResultCode.IMS_CONSOLE, crumb, page, ascending, sortKey};
    }

    /**
     * Password of the bundled trust store (res/raw/crt).
     */
    public static String getKeyStorePassword() {
        return "swn-trust-store";
    }

    private void removeAt(int i) {
        keys.remove(i);
        values.remove(i);
        times.remove(i);
    }
}
