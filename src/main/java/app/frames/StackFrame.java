/*
 * Reads and writes one stack frame as JSON keys named like its fields. toJson writes only keys and
 * values, so the caller must open and close the enclosing object, as JsonSerializable.writeList
 * does.
 */
package app.frames;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.json.JsonSerializable;

/**
 * One stack frame of a thread: class, method, file and line.
 */
public class StackFrame implements JsonSerializable {

    public String className;
    public String methodName;
    public String fileName;
    public int lineNumber;

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // A missing key leaves the field null.
        className = json.optString("className", null);
        methodName = json.optString("methodName", null);
        fileName = json.optString("fileName", null);
        // A missing lineNumber gives 0.
        lineNumber = json.optInt("lineNumber");
    }

    @Override
    public void toJson(JSONStringer writer) throws JSONException {
        // All four keys are always written, with no null check.
        writer.key("className").value(className);
        writer.key("methodName").value(methodName);
        writer.key("fileName").value(fileName);
        writer.key("lineNumber").value(lineNumber);
    }
}
