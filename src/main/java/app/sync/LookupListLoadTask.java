/*
 * Fetches one lookup list on a background thread and keeps it in results. onComplete caches the
 * list under a ResultCode key and queues a result report on the activity's UI thread. Locations
 * and labels come from the activity's repository methods. Priorities are requested here with a
 * GetPriorities call and parsed into Account objects. kind selects the branch the same way in all
 * three methods, so one task touches only one cache key, one error code and one result code.
 */
package app.sync;

import app.api.ImsServiceClient;
import app.api.ServiceCall;
import app.alert.ImsMessage;
import cache.CacheHolder;
import app.data.Account;
import app.messaging.ImsConnection;
import app.model.ResultCode;
import app.model.Session;
import app.model.SessionToken;
import app.task.BackgroundTask;
import soap.XmlNode;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.IMSNewTaskActivity;

import java.util.Vector;
import app.log.Trace;

/**
 * Loads one lookup list for IMSNewTaskActivity, chosen by kind: 0 gives locations, 1 gives
 * labels, and any other value gives priorities.
 */
public final class LookupListLoadTask extends BackgroundTask {
    /**
     * Null until a doInBackground branch finishes. onComplete caches it as it is.
     */
    public Vector results;
    public final int kind;
    public final IMSNewTaskActivity activity;

    public LookupListLoadTask(final IMSNewTaskActivity activity, final int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void doInBackground() {
        // Each branch only sets results. Caching and UI work happen in onComplete.
        switch (this.kind) {
            case 0:
                // Each branch reads the static SWNApplication.session when the task runs, not when
                // the task is constructed.
                this.results = this.activity.repository.fetchImLocations(SWNApplication.session);
                return;
            case 1:
                this.results = this.activity.repository.fetchImLabels(SWNApplication.session);
                return;
            default: {
                ImsConnection repository = this.activity.repository;
                Session session = SWNApplication.session;
                Trace.enter(ImsConnection.class.getName(), "getIMSPriorities", "SessionToken",
                        (SessionToken) session.context);
                BackgroundTask.afterTrace();
                ImsServiceClient connection = (ImsServiceClient) repository.connection;
                Trace.enter(ImsServiceClient.class.getName(), "getIMSPriorities", "SessionToken",
                        (SessionToken) session.context);
                BackgroundTask.afterTrace();
                // The message takes the session's context as its token, plus the session's binder
                // and handle strings.
                XmlNode res = connection.callImsService(new ImsMessage("GetPriorities", (SessionToken) session.context,
                        (String) session.binder, (String) session.handle), "GetPriorities");
                Vector vector = new Vector();
                // Each child of the reply becomes one Account in reply order.
                for (int i = 0; i < res.children.size(); i++) {
                    XmlNode node = (XmlNode) res.getChild(i);
                    // The priority's Id goes to accountId, its Name to login, and the Hex under
                    // its Color node to token. MixedListAdapter's priority rows show login as the
                    // title and token as the colour.
                    Account priority = new Account();
                    priority.accountId = ServiceCall.getString(node, "Id");
                    priority.login = ServiceCall.getString(node, "Name");
                    ServiceCall.getString(node, "Value");
                    XmlNode colorWrapper = (XmlNode) node.getNode("Color");
                    ServiceCall.getLong(colorWrapper, "Id", true);
                    ServiceCall.getString(colorWrapper, "Name");
                    priority.token = ServiceCall.getString(colorWrapper, "Hex");
                    vector.addElement(priority);
                }

                Trace.exit(ImsServiceClient.class.getName(), "getIMSPriorities");
                BackgroundTask.afterTrace();
                Trace.exit(ImsConnection.class.getName(), "getIMSPriorities");
                BackgroundTask.afterTrace();
                this.results = vector;
                return;
            }
        }
    }

    @Override
    public final void onError(final Exception exception) {
        // Error codes 16, 17 and 18 pair with kind 0, kind 1 and any other kind, as result codes
        // 20, 21 and 22 do in onComplete.
        switch (this.kind) {
            case 0: {
                ErrorReportRunnable runnable = new ErrorReportRunnable(this, exception, 16);
                this.activity.runOnUiThread(runnable);
                return;
            }
            case 1: {
                ErrorReportRunnable runnable = new ErrorReportRunnable(this, exception, 17);
                this.activity.runOnUiThread(runnable);
                return;
            }
            default: {
                ErrorReportRunnable runnable = new ErrorReportRunnable(this, exception, 18);
                this.activity.runOnUiThread(runnable);
                return;
            }
        }
    }

    @Override
    public final void onComplete() {
        switch (this.kind) {
            case 0: {
                // The cache write happens on the calling thread, before the runnable is queued.
                CacheHolder.put(new Object[]{ResultCode.IMS_LOCATIONS}, this.results);
                ResultReportRunnable runnable = new ResultReportRunnable(20, this);
                this.activity.runOnUiThread(runnable);
                return;
            }
            case 1: {
                CacheHolder.put(new Object[]{ResultCode.IMS_LABELS}, this.results);
                ResultReportRunnable runnable = new ResultReportRunnable(21, this);
                this.activity.runOnUiThread(runnable);
                return;
            }
            default: {
                CacheHolder.put(new Object[]{ResultCode.IMS_PRIORITIES}, this.results);
                ResultReportRunnable runnable = new ResultReportRunnable(22, this);
                this.activity.runOnUiThread(runnable);
                return;
            }
        }
    }
}
