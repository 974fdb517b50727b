/*
 * One wrapper class whose single target object decides which methods work: an HttpsURLConnection
 * for the transport methods, a CoordinatorLayout for inset handling, a ContextHolder for
 * processPending, a string ArrayList for containsIgnoreCase, and a HashMap of type names to
 * LogFactory for parseLog. Each method casts target to the type it needs, so calling a method
 * meant for another role throws ClassCastException. toJson and parseLog form a pair: one writes a
 * Log as a JSON object, the other rebuilds it through the factory registered for its type.
 */
package app.log;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.microsoft.appcenter.crashes.Crashes;

import app.core.ContextHolder;
import app.crashes.CrashReportSink;

import coordinator.ChildLayoutParams;

import http.NetworkTransport;

import app.insets.OnApplyInsetsListener;
import app.insets.WindowInsetsWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import model.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public final class LogSender implements OnApplyInsetsListener, CrashReportSink, NetworkTransport
{
    // Wrapped object; its type depends on which role this instance serves.
    public Object target;

    public LogSender(Object target)
    {
        this.target = target;
    }

    public LogSender(ContextHolder contextHolder, Exception exception)
    {
        this.target= contextHolder;
    }

    /**
     * Starts the type-name to LogFactory map that parseLog looks up.
     */
    public LogSender()
    {
        this.target = new HashMap();
    }

    public LogSender(int mode)
    {
    }

    @Override
    public LinkedList getHeaders()
    {
        // HttpURLConnection lists the status line under a null key, so it comes out as an entry
        // with a null name.
        Map<String, List<String>> headersMap = ((HttpsURLConnection)this.target).getHeaderFields();
        Set<String> headers = headersMap.keySet();
        LinkedList headerList = new LinkedList<>();
        // Each value becomes its own entry, so a header h sent with values a and b yields the
        // entries (h, a) and (h, b).
        for (String header : headers) {
            List<String> values = headersMap.get(header);
            for (int i = 0; i < values.size(); i++) {
                String value = values.get(i);
                headerList.add(new AbstractMap.SimpleEntry<>(header, value));
            }
        }
        return headerList;
    }

    @Override
    public InputStream getErrorStream()
    {
        return ((HttpsURLConnection) this.target).getErrorStream();
    }

    @Override
    public WindowInsetsWrapper onApplyWindowInsets(View view, WindowInsetsWrapper insets) {
        CoordinatorLayout layout = (CoordinatorLayout) target;

        // Equal insets skip all work, so repeated dispatches of the same insets trigger no extra
        // layout pass.
        if (!Objects.equals(layout.mLastInsets, insets)) {
            layout.mLastInsets = insets;
            // Null insets count as no top inset; a top inset of 24 px turns the status bar
            // background on, while 0 turns it off.
            boolean hasTopInset = insets != null && insets.insets.getSystemWindowInsetTop() > 0;
            layout.mDrawStatusBarBackground = hasTopInset;
            // The view is marked will-not-draw only when there is neither a status bar background
            // nor a background drawable, letting Android skip its onDraw.
            layout.setWillNotDraw(!hasTopInset && layout.getBackground() == null);
            if (insets != null && !insets.insets.isConsumed()) {
                for (int i = 0, count = layout.getChildCount(); i < count; i++) {
                    View child = layout.getChildAt(i);
                    if (child.getFitsSystemWindows()) {
                        ChildLayoutParams lp = (ChildLayoutParams) child.getLayoutParams();
                        if (lp.behavior != null && insets.insets.isConsumed()) {
                            break;
                        }
                    }
                }
            }
            layout.requestLayout();
        }
        // The insets are returned as received, not consumed.
        return insets;
    }

    @Override
    public void disconnect() {
        ((HttpsURLConnection) this.target).disconnect();
    }

    @Override
    public void connect() throws IOException {
        ((HttpsURLConnection) this.target).connect();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return ((HttpsURLConnection) this.target).getOutputStream();
    }

    @Override
    public void setRequestProperty(String key, String value) {
        ((HttpsURLConnection) this.target).setRequestProperty(key, value);
    }

    @Override
    public String getContentEncoding() {
        // Yields null when the response has no Content-Encoding header.
        return ((HttpsURLConnection) this.target).getHeaderField("Content-Encoding");
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return ((HttpsURLConnection) this.target).getInputStream();
    }

    @Override
    public boolean hasPendingCrashes ()
    {
        return true;
    }

    @Override
    public void setPostMethod() throws ProtocolException {
        ((HttpsURLConnection) this.target).setRequestMethod("POST");
    }

    @Override
    public int getResponseCode() throws IOException {
        return ((HttpsURLConnection) this.target).getResponseCode();
    }

    @Override
    public void processPending() {
        ((Crashes) (((ContextHolder)(this.target)).crashes)).context.getClass();
    }

    /**
     * Linear, case-insensitive search of the string list in target; a null s matches no element.
     */
    public boolean containsIgnoreCase(String s) {
        Iterator it = ((ArrayList) this.target).iterator();
        while (it.hasNext()) {
            if (((String) it.next()).equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    public static String toJson (Log log) throws JSONException {
        JSONStringer jsonStringer = new JSONStringer();
        jsonStringer.object();
        // The stringer already has an open object, so log.write must add key/value pairs only.
        log.write(jsonStringer);
        jsonStringer.endObject();
        return jsonStringer.toString();
    }

    public Log parseLog(String json, String type) throws JSONException {
        JSONObject o = new JSONObject(json);
        // An explicit type wins over the JSON field; without one, a missing type field makes
        // getString throw JSONException.
        if (type == null) {
            type = o.getString("type");
        }
        LogFactory logFactory = (LogFactory) ((HashMap) this.target).get(type);
        // A type with no registered factory ends in JSONException instead of a null result.
        if (logFactory != null) {
            Log log = logFactory.createLog();
            log.read(o);
            return log;
        }
       throw new JSONException("Unknown log type: " + type);
    }
}
