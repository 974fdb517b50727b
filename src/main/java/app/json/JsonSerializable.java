package app.json;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.format.FrameBuilder;
import app.log.LogProvider;

/**
 * A crash-report part that maps to a JSON object (fromJson/toJson).
 */
public interface JsonSerializable extends FrameBuilder {

    /** Reads the array under key, each element made by the provider's serializer. */
    static List readList(JSONObject json, String key, LogProvider provider) throws JSONException {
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
    static void writeValue(JSONStringer stringer, String key, Object value) throws JSONException {
        if (value != null)
            stringer.key(key).value(value);
    }

    /** Writes the list under key as an array of objects, unless it is null. */
    static void writeList(JSONStringer stringer, String key, List items) throws JSONException {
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
