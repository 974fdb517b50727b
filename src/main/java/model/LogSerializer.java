package model;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * A JSON model part (an element of a list inside a log): filled from a JSON object, written as the
 * fields of one.
 */
public interface LogSerializer {

    void fromJson(JSONObject json) throws JSONException;

    void toJson(JSONStringer writer) throws JSONException;
}
