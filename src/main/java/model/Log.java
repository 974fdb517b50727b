package model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A log that can be written as the fields of a JSON object and read back from one.
 */
public interface Log {

    void read(JSONObject json) throws JSONException;

    void write(JSONStringer writer) throws JSONException;
}
