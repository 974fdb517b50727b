package android.support.v4.media.session;

import android.util.Log;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.data.Group;
import app.json.JsonSerializable;
import app.log.LogProvider;
import app.model.PageInfo;
import app.model.ResultCode;

/**
 * The app's trace log of service calls (entry, exit, debug and error lines), the builders of the
 * result-cache keys, and small JSON helpers.
 */
public class f_2 {

    private static final String TAG = "SWN";

    /** Logs an exception. */
    public static void c(Exception e) {
        Log.e(TAG, String.valueOf(e), e);
    }

    /** Logs a debug message of a method. */
    public static void d(String cls, String method, String message) {
        Log.d(TAG, cls + "." + method + ": " + message);
    }

    /** Logs a debug message with one value. */
    public static void e(String cls, String method, String message, String key, Object value) {
        Log.d(TAG, cls + "." + method + ": " + message + " " + key + "=" + value);
    }

    /** Logs a debug message with two values. */
    public static void f(String cls, String method, String message, String key1, Object value1,
            String key2, Object value2) {
        Log.d(TAG, cls + "." + method + ": " + message + " " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }

    /** Logs the exit of a method. */
    public static void g(String cls, String method) {
        Log.v(TAG, "< " + cls + "." + method);
    }

    /** Logs the entry of a method. */
    public static void h(String cls, String method) {
        Log.v(TAG, "> " + cls + "." + method);
    }

    /** Logs the entry of a method with one parameter. */
    public static void i(String cls, String method, String key, Object value) {
        Log.v(TAG, "> " + cls + "." + method + " " + key + "=" + value);
    }

    /** Logs the entry of a method with two parameters. */
    public static void j(String cls, String method, String key1, Object value1, String key2, Object value2) {
        Log.v(TAG, "> " + cls + "." + method + " " + key1 + "=" + value1 + " " + key2 + "=" + value2);
    }

    /** Logs the entry of a method with its parameters. */
    public static void k(String cls, String method, Hashtable parameters) {
        Log.v(TAG, "> " + cls + "." + method + " " + parameters);
    }

    /** Cache key of one page of a result: the key parts followed by the page. */
    public static Object[] a(Object[] keyParts, PageInfo page) {
        Object[] key = new Object[keyParts.length + 1];
        System.arraycopy(keyParts, 0, key, 0, keyParts.length);
        key[keyParts.length] = page;
        return key;
    }

    /** Cache key of one page of a message's contact points, with the filters in order. */
    public static Object[] l(String messageId, Vector contactPointTypes, Vector recipientFilter,
            Integer gwbIndex, Integer statusId, PageInfo page) {
        return new Object[] {messageId, contactPointTypes, recipientFilter, gwbIndex, statusId, page};
    }

    /** Cache key of one page of the groups list, under GROUPS. */
    public static Object[] m(boolean showingAll, String searchQuery, PageInfo page) {
        return new Object[] {ResultCode.GROUPS, showingAll, searchQuery, page};
    }

    /** Cache key of one page of the IMS console, under IMS_CONSOLE and the crumb shown. */
    public static Object[] n(Group crumb, PageInfo page, boolean ascending, String sortKey) {
        if (crumb == null)
            return new Object[] {ResultCode.IMS_CONSOLE, page, ascending, sortKey};
        return new Object[] {ResultCode.IMS_CONSOLE, crumb, page, ascending, sortKey};
    }

    /** Reads the array under key, each element made by the provider's serializer. */
    public static List q(JSONObject json, String key, LogProvider provider) throws JSONException {
        JSONArray array = json.optJSONArray(key);
        if (array == null)
            return null;
        List list = provider.getBatch(array.length());
        for (int n = 0; n < array.length(); n++) {
            JsonSerializable item = (JsonSerializable) provider.getSerializer();
            item.fromJson(array.getJSONObject(n));
            list.add(item);
        }
        return list;
    }

    /** Writes key and value, unless the value is null. */
    public static void s(JSONStringer stringer, String key, Object value) throws JSONException {
        if (value != null)
            stringer.key(key).value(value);
    }

    /** Writes the list under key as an array of objects, unless it is null. */
    public static void t(JSONStringer stringer, String key, List items) throws JSONException {
        if (items == null)
            return;
        stringer.key(key).array();
        for (Object item : items) {
            stringer.object();
            ((JsonSerializable) item).toJson(stringer);
            stringer.endObject();
        }
        stringer.endArray();
    }
}
