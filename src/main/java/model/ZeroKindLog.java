package model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A log of a kind with no model of its own: kept as the JSON object it was read from.
 */
public class ZeroKindLog implements Log {

    public JSONObject json = new JSONObject();

    @Override
    public void read(JSONObject json) throws JSONException {
        this.json = json;
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            writer.key(key).value(json.get(key));
        }
    }
}
