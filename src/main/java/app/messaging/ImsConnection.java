/*
 * Adapts one untyped connection object to several roles: an HTTPS transport that passes each
 * request step to HttpsURLConnection, a client for three instant-messaging service queries, a
 * crash sink, a fragment refresher and a handler dispatcher. Each fetch method builds an
 * ImsMessage from the session's token, binder and handle. It calls the service client once and
 * turns the XML reply into Contact and Creator records. That work is wrapped in paired Trace enter
 * and exit calls for both this class and the client, each followed by BackgroundTask.log.
 * Transport callers follow HttpsURLConnection's order: set the method and request properties
 * before connect or getOutputStream, then read the code, headers and streams.
 */
package app.messaging;

import app.log.Trace;

import app.alert.ImsMessage;
import app.api.ImsServiceClient;
import app.api.ServiceCall;
import com.microsoft.appcenter.AppCenter;
import app.post.PostRunnable;
import app.post.ResultCallback;
import app.core.ContextHolder;
import app.crashes.CrashReportSink;
import app.data.Group;
import app.data.Contact;
import app.data.Creator;
import app.model.Session;
import app.model.SessionToken;
import soap.XmlNode;
import app.task.BackgroundTask;
import androidx.fragment.app.FragmentHost;
import http.NetworkTransport;

import com.microsoft.appcenter.crashes.Crashes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.util.AbstractMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

/**
 * The connection field is cast separately in each method to the object that method expects.
 * Transport calls use an HttpsURLConnection, the fetch methods use a service client, and the
 * remaining methods use a ContextHolder, AppCenter or fragment. Each method therefore works
 * only with the matching object.
 */
public final class ImsConnection implements CrashReportSink, NetworkTransport {

  /**
   * Set only by the constructors; a method called while it holds another type fails with
   * ClassCastException at that method's cast.
   */
  public Object connection;

  /**
   * Stores the url string itself as the connection object.
   */
  public ImsConnection(String url, boolean useSSL) {
	connection = url;
  }

  public ImsConnection(Object channel) {
    this.connection = channel;
  }

  @Override
  public final LinkedList getHeaders() {
    // Flattens the header map into one name and value entry per value, so a header sent twice
    // yields two entries in a row. HttpURLConnection lists the status line under a null key, which
    // comes through as an entry with a null name.
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    Map curHeaders = channel.getHeaderFields();
    Set nameSet = curHeaders.keySet();
    LinkedList allHeaders = new LinkedList();

    for (Object aNameSet : nameSet) {
      String name = (String) aNameSet;
      List curValues = (List) curHeaders.get(name);

      for (int i = 0; i < curValues.size(); i++) {
        String value = (String) curValues.get(i);
        allHeaders.add(new AbstractMap.SimpleEntry(name, value));
      }
    }

    return allHeaders;
  }

  @Override
  public final void setPostMethod() throws ProtocolException {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    channel.setRequestMethod("POST");
  }

  @Override
  public final void connect() throws IOException {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    channel.connect();
  }

  @Override
  public final int getResponseCode() throws IOException {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    return channel.getResponseCode();
  }

  @Override
  public final void setRequestProperty(String name, String value) {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    channel.setRequestProperty(name, value);
  }

  @Override
  public final String getContentEncoding() {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    // Reads the raw header, giving null when the response has none.
    return channel.getHeaderField("Content-Encoding");
  }

  @Override
  public final OutputStream getOutputStream() throws IOException {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    return channel.getOutputStream();
  }

  @Override
  public final InputStream getInputStream() throws IOException {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    return channel.getInputStream();
  }

  @Override
  public final InputStream getErrorStream() {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    // HttpURLConnection returns null here when the server sent no error body or no connection was
    // made.
    return channel.getErrorStream();
  }

  @Override
  public final void disconnect() {
    HttpsURLConnection channel = (HttpsURLConnection) connection;
    channel.disconnect();
  }

  /**
   * Fills the given group in place rather than returning a result: Name, Description, Status and
   * AlertId from the reply go to coverUrl, tag, description and key.
   */
  public void fetchImMessageDetails(final Session session, final Group imMessageDetails) {
    Trace.enter(ImsConnection.class.getName(), "getIMMessageDetails", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();

    ImsServiceClient accountClient = (ImsServiceClient) connection;
    Trace.enter(ImsServiceClient.class.getName(), "getIMMessageDetails", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();
    XmlNode response = accountClient.callImsService(new ImsMessage("GetMobileIMSEntityDetails",
        (SessionToken) session.context, (String) session.binder, (String) session.handle, imMessageDetails),
        "GetMobileIMSEntityDetails");
    imMessageDetails.coverUrl = ServiceCall.getString(response, "Name");
    imMessageDetails.tag = ServiceCall.getString(response, "Description");
    imMessageDetails.description = ServiceCall.getString(response, "Status");
    imMessageDetails.key = ServiceCall.getString(response, "AlertId");

    // Location is optional; without it the group's owner is left as it was.
    XmlNode locationNode = (XmlNode) response.getProperty("Location");
    if (locationNode != null) {
      Creator location = new Creator();
      location.id = ServiceCall.getString(locationNode, "Id");
      location.displayName = ServiceCall.getString(locationNode, "Name");
      imMessageDetails.owner = location;
    }

    XmlNode labelsNode = (XmlNode) response.getProperty("Labels");
    // Each label is appended to members without clearing them first, so calling this twice on one
    // group adds the labels twice.
    if (labelsNode != null) {
      for (int i = 0; i < labelsNode.properties.size(); i++) {
        XmlNode labelNode = (XmlNode) labelsNode.getPropertyAt(i);
        Contact label = new Contact();
        label.id = ServiceCall.getString(labelNode, "Id");
        label.displayName = ServiceCall.getString(labelNode, "Name");
        imMessageDetails.members.addElement(label);
      }
    }
    Trace.exit(ImsServiceClient.class.getName(), "getIMMessageDetails");
    BackgroundTask.log();

    Trace.exit(ImsConnection.class.getName(), "getIMMessageDetails");
    BackgroundTask.log();
  }

  public Vector fetchImLabels(final Session session) {
    Trace.enter(ImsConnection.class.getName(), "getIMSLabels", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();

    ImsServiceClient accountClient = (ImsServiceClient) connection;
    Trace.enter(ImsServiceClient.class.getName(), "getIMSLabels", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();
    XmlNode response = accountClient.callImsService(new ImsMessage("GetLabels",
        (SessionToken) session.context, (String) session.binder, (String) session.handle), "GetLabels");
    // Every child of the reply becomes one Contact in reply order; an empty reply gives an empty
    // vector.
    Vector entries = new Vector();
    for (int i = 0; i < response.properties.size(); i++) {
      XmlNode labelNode = (XmlNode) response.getPropertyAt(i);
      Contact label = new Contact();
      label.id = ServiceCall.getString(labelNode, "Id");
      label.displayName = ServiceCall.getString(labelNode, "Name");
      entries.addElement(label);
    }
    Trace.exit(ImsServiceClient.class.getName(), "getIMSLabels");
    BackgroundTask.log();

    Trace.exit(ImsConnection.class.getName(), "getIMSLabels");
    BackgroundTask.log();
    return entries;
  }

  public Vector fetchImLocations(final Session session) {
    Trace.enter(ImsConnection.class.getName(), "getIMSLocations", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();

    ImsServiceClient accountClient = (ImsServiceClient) connection;
    Trace.enter(ImsServiceClient.class.getName(), "getIMSLocations", "SessionToken", (SessionToken) session.context);
    BackgroundTask.log();
    XmlNode response = accountClient.callImsService(new ImsMessage("GetLocations",
        (SessionToken) session.context, (String) session.binder, (String) session.handle), "GetLocations");
    // Every child of the reply becomes one Creator in reply order; an empty reply gives an empty
    // vector.
    Vector records = new Vector();
    for (int i = 0; i < response.properties.size(); i++) {
      XmlNode locationNode = (XmlNode) response.getPropertyAt(i);
      Creator location = new Creator();
      location.id = ServiceCall.getString(locationNode, "Id");
      location.displayName = ServiceCall.getString(locationNode, "Name");
      records.addElement(location);
    }
    Trace.exit(ImsServiceClient.class.getName(), "getIMSLocations");
    BackgroundTask.log();

    Trace.exit(ImsConnection.class.getName(), "getIMSLocations");
    BackgroundTask.log();
    return records;
  }

  @Override
  public boolean hasPendingCrashes() {
    return true;
  }

  @Override
  public void processPending() {
    ContextHolder contextHolder = (ContextHolder) connection;
    ((Crashes) contextHolder.value).context.getClass();
  }

  public ImsConnection() {
  }

  /**
   * Runs the fragment manager's queued transactions at once instead of waiting for them to be
   * scheduled.
   */
  public void refresh() {
    ((FragmentHost) connection).fragmentManager.execPendingActions();
  }

  public void runOnHandler(final PostRunnable r, final ResultCallback c) {
    AppCenter reporter = (AppCenter) connection;
    // Holding the reporter's lock keeps the application check and the dispatch together for any code
    // that locks the same reporter.
    synchronized (reporter) {
      // With no application the call is dropped, and neither r nor c runs.
      if (reporter.application != null) {
        PostRunnable task = new PostRunnable(reporter, r, c, 1);
        // On the reporter's own thread r runs directly and the task wrapping r and c is not used;
        // from any other thread that task is posted to the reporter's handler instead.
        if (Thread.currentThread() == reporter.thread) {
          r.run();
        } else {
          reporter.handler.post(task);
        }
      }
    }
  }
}
