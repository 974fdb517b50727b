package app.frames;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import app.format.FrameSource;

/**
 * The report of one crash: id, time (ms since 1970), thread name and the exception text with its
 * stack trace. Written as JSON of type TYPE.
 */
public class ReportData implements FrameSource {

    public static final String TYPE = "managedError";

    public UUID id;
    public long timestamp;
    public String threadName;
    public String exception;
    public ReportProperties properties = new ReportProperties();

    @Override
    public void read(JSONObject json) throws JSONException {
        id = UUID.fromString(json.getString("id"));
        timestamp = json.optLong("timestamp");
        threadName = json.optString("threadName", null);
        exception = json.optString("exception", null);
    }

    @Override
    public void write(JSONStringer writer) throws JSONException {
        writer.key("type").value(TYPE);
        writer.key("id").value(id.toString());
        writer.key("timestamp").value(timestamp);
        if (threadName != null) {
            writer.key("threadName").value(threadName);
        }
        if (exception != null) {
            writer.key("exception").value(exception);
        }
    }
}
