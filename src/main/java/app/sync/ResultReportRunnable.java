/*
 * Delivers the outcome of finished background work to the screen that started it. Each instance
 * pairs a kind number with the task object, and run casts that task to the type the kind expects
 * and passes its fields to the activity. SyncAndDetailsTask.onComplete posts such instances with
 * runOnUiThread, for example. Some kinds only show loaded results, often after storing them in
 * CacheHolder under a key built from the screen's filters and requested page. Others close out a
 * finished action by dismissing progress, dropping cache entries, and then reloading, finishing or
 * leaving the screen. Kind 25 goes to loggedIn, which builds the new session, saves the login
 * settings and picks the first screen.
 */
package app.sync;

import android.content.Intent;
import android.widget.ListView;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.DeliveryStatisticsActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;
import com.obmerex.mobile.activities.IMSConsoleActivity;
import com.obmerex.mobile.activities.IMSDetailsActivity;
import com.obmerex.mobile.activities.IMSGWBActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessageInfoActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;

import java.util.Vector;

import app.model.SenderInfo;

import app.adapters.DeliveryStatisticsAdapter;
import app.core.AppHelper;
import app.core.ContactStore;
import app.data.AppSettings;
import app.data.Group;
import app.data.Recipient;
import app.log.LogSender;
import app.model.ContactDetails;
import app.model.DetailedMessage;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.model.Session;
import cache.CacheHolder;
import ui.MessageInfoView;

/**
 * Hands the result of a background task to its screen on the UI thread. The kind names the task
 * and screen, as the error counterpart ErrorReportRunnable does for failures.
 */
public final class ResultReportRunnable implements Runnable {

    /**
     * Selects the case in run. A value with no case, such as 0 or 30, makes run do nothing.
     */
    public final int kind;
    /**
     * The task whose fields hold the result. Its runtime type must match the cast in the case for
     * kind, or run throws ClassCastException.
     */
    public final Object source;

    public ResultReportRunnable(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    /**
     * Must run on the UI thread, because almost every case touches views or starts activities.
     * Callers post it with runOnUiThread.
     */
    @Override
    public void run() {
        switch (kind) {
            case 3: {
                // The session expired: back to the login screen.
                BaseActivity activity = (BaseActivity) ((DialogActionListener) source).target;
                // Clears the global session before the login screen opens, so the expired one is
                // not reused. loggedIn sets a fresh one after the next login.
                SWNApplication.session = null;
                activity.startActivity(LoginViewActivity.newIntent(activity));
                // Finishing removes this screen from the back stack, so Back from the login screen
                // cannot return to it.
                activity.finish();
                return;
            }
            case 4: {
                // The message was sent: the history pages kept so far no longer hold it, so they are
                // dropped, and the user goes back to the history, where it shows.
                ComposeMessageActivity activity = (ComposeMessageActivity) ((ActivityDataTask) source).activity;
                activity.getView().dismissProgress();
                // ResultCode.CODE_1 is the same root that case 28 builds its history page keys
                // from, so those cached pages are what this drops.
                CacheHolder.invalidate(new Object[] {ResultCode.CODE_1});
                activity.setResult(BaseActivity.RESULT_OK);
                // CLEAR_TOP with SINGLE_TOP reuses an existing history screen in the task and
                // closes the screens above it, instead of stacking a second copy.
                activity.startActivity(new Intent(activity, MessagesHistoryActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                activity.finish();
                return;
            }
            case 5: {
                // ActivityTask carries a single loaded object in result. Cases 5, 14 and 19 cast
                // it to Recipient or Group for their screen.
                ActivityTask task = (ActivityTask) source;
                ((ContactDetailsActivity) task.activity).showContact((Recipient) task.result);
                return;
            }
            case 6: {
                // ActivityDataTask keeps the requested PageInfo in input and the PagedResult in
                // result. Cases 6, 28 and 29 need both to build the cache key.
                ActivityDataTask task = (ActivityDataTask) source;
                ContactPointsStatisticsActivity statistics = (ContactPointsStatisticsActivity) task.activity;
                // Kept under the same filters and page the screen looks the page up by.
                CacheHolder.put(CacheHolder.contactPointsKey(statistics.messageId, statistics.contactPointTypes, statistics.recipientFilter,
                        statistics.gwbIndex, statistics.statusId, (PageInfo) task.input), task.result);
                statistics.onPageLoaded((PagedResult) task.result);
                return;
            }
            case 7: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((ContactsListActivity) task.activity).onContactsLoaded((PagedResult) task.result);
                return;
            }
            case 8: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((ContactsLookupActivity) task.activity).onRecipientsLoaded((PagedResult) task.result);
                return;
            }
            case 9: {
                // stats was filled in the background by SyncAndDetailsTask case 1. Here it is
                // cached, and its tags are handed to the list adapter.
                DeliveryStatisticsActivity activity = (DeliveryStatisticsActivity) ((SyncAndDetailsTask) source).activity;
                // The key pairs ResultCode.DELIVERY_DETAILS with the message id, so each message
                // gets its own cached statistics.
                CacheHolder.put(new Object[] {ResultCode.DELIVERY_DETAILS, activity.messageId}, activity.stats);
                activity.view.dismissProgress();
                ListView list = activity.view.list;
                DeliveryStatisticsAdapter adapter = (DeliveryStatisticsAdapter) list.getAdapter();
                adapter.setItems(activity.stats.tags);
                // Without notifyDataSetChanged, the ListView would keep drawing the rows it had
                // before setItems.
                adapter.notifyDataSetChanged();
                return;
            }
            case 10: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((GroupsListActivity) task.activity).showResults((PagedResult) task.result);
                return;
            }
            case 11: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((IMSCommentsActivity) task.activity).showComments((PagedResult) task.result);
                return;
            }
            case 12: {
                // A comment was added: close its progress, then reload the comments past the cache.
                IMSCommentsActivity activity = (IMSCommentsActivity) ((ActivityTask) source).activity;
                activity.screen.dismissProgress();
                activity.loadComments(1, true);
                return;
            }
            case 13: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((IMSConsoleActivity) task.activity).showResults((PagedResult) task.result);
                return;
            }
            case 14: {
                ActivityTask task = (ActivityTask) source;
                ((IMSDetailsActivity) task.activity).showItem((Group) task.result);
                return;
            }
            case 15: {
                // The item was saved: close the details screen with the result already set.
                IMSDetailsActivity activity = (IMSDetailsActivity) ((SyncAndDetailsTask) source).activity;
                activity.view.dismissProgress();
                activity.finish();
                return;
            }
            case 16: {
                ActivityDataTask task = (ActivityDataTask) source;
                ((IMSGWBActivity) task.activity).appendResults((PagedResult) task.result);
                return;
            }
            case 17: {
                ActivityTask task = (ActivityTask) source;
                IMSLocationsActivity activity = (IMSLocationsActivity) task.activity;
                activity.view.dismissProgress();
                // The screen's item list is replaced wholesale by the loaded Vector, then the
                // adapter is told to redraw.
                activity.items = (Vector) task.result;
                activity.adapter.notifyDataSetChanged();
                return;
            }
            case 18: {
                // A location was added: close its progress, then reload the list past the cache.
                IMSLocationsActivity activity = (IMSLocationsActivity) ((ActivityTask) source).activity;
                activity.view.dismissProgress();
                activity.loadLocations(true);
                return;
            }
            case 19: {
                ActivityTask task = (ActivityTask) source;
                ((IMSNewTaskActivity) task.activity).applyTaskDetails((Group) task.result);
                return;
            }
            case 20: {
                // Cases 20 to 22 share LookupListLoadTask. Only the kind decides whether its
                // results are applied as locations, tags or priorities.
                LookupListLoadTask task = (LookupListLoadTask) source;
                task.activity.applyLocations(task.results);
                return;
            }
            case 21: {
                LookupListLoadTask task = (LookupListLoadTask) source;
                task.activity.applyTags(task.results);
                return;
            }
            case 22: {
                LookupListLoadTask task = (LookupListLoadTask) source;
                task.activity.applyPriorities(task.results);
                return;
            }
            case 23: {
                ActivityTask task = (ActivityTask) source;
                IMSTagActivity activity = (IMSTagActivity) task.activity;
                activity.view.dismissProgress();
                activity.items = (Vector) task.result;
                activity.adapter.notifyDataSetChanged();
                return;
            }
            case 24: {
                // A tag was added: close its progress, then reload the list past the cache.
                IMSTagActivity activity = (IMSTagActivity) ((ActivityTask) source).activity;
                activity.view.dismissProgress();
                activity.loadTags(true);
                return;
            }
            case 25: {
                loggedIn((LoginTask) source);
                return;
            }
            case 26: {
                MessageDetailsActivity activity = (MessageDetailsActivity) ((SyncAndDetailsTask) source).activity;
                // Like case 9: the message loaded by SyncAndDetailsTask case 3 is cached under
                // ResultCode.CODE_4 and the message id before the views are filled.
                CacheHolder.put(new Object[] {ResultCode.CODE_4, activity.messageId}, activity.message);
                activity.getView().dismissProgress();
                activity.populateViews();
                return;
            }
            case 27: {
                // The message was loaded by the default case of SyncAndDetailsTask. Unlike case
                // 26, it is shown without being cached.
                MessageInfoActivity activity = (MessageInfoActivity) ((SyncAndDetailsTask) source).activity;
                MessageInfoView view = activity.infoView;
                DetailedMessage message = activity.message;
                view.dismissProgress();
                view.subjectView.setText(message.subject);
                view.textView.setText(message.text);
                SenderInfo sender = message.sender;
                // Sender and conference details are optional. When either is null, its views keep
                // whatever text they already held.
                if (sender != null) {
                    view.nameView.setText(sender.name);
                    view.phoneView.setText(sender.phone);
                    view.emailView.setText(sender.email);
                }
                ContactDetails conference = message.details;
                if (conference != null) {
                    view.conferenceNumberView.setText(conference.address);
                    view.conferenceIdView.setText(conference.name);
                    view.joinedView.setText(String.valueOf(conference.lastUpdated));
                }
                return;
            }
            case 28: {
                ActivityDataTask task = (ActivityDataTask) source;
                // Keyed by the CODE_1 root plus the requested page, so each page is cached
                // separately. Case 4's invalidation of CODE_1 is what discards these entries.
                CacheHolder.put(CacheHolder.pageKey(new Object[] {ResultCode.CODE_1}, (PageInfo) task.input), task.result);
                MessagesHistoryActivity history = (MessagesHistoryActivity) task.activity;
                // The page is in: the progress goes and the buttons held back while loading work again.
                history.historyView.dismissProgress();
                history.loading = false;
                history.showMessages((PagedResult) task.result);
                return;
            }
            case 29: {
                ActivityDataTask task = (ActivityDataTask) source;
                // Scenario pages are cached per requested page, in the same way as the history
                // pages in case 28.
                CacheHolder.put(CacheHolder.pageKey(new Object[] {ResultCode.SCENARIOS}, (PageInfo) task.input), task.result);
                ((ScenariosActivity) task.activity).showResults((PagedResult) task.result);
                return;
            }
        }
    }

    /**
     * Keeps the logged-in session, saves the login (its password only when Remember is ticked) and
     * opens the first screen.
     */
    private static void loggedIn(LoginTask task) {
        LoginViewActivity activity = task.activity;
        // Every field read from task here is copied into a fresh Session, which replaces the
        // global one in a single assignment.
        Session session = new Session(1);
        // User name and password are trimmed before storage. A name typed with a trailing space is
        // kept, and later saved to settings, without it.
        session.binder = task.userName.trim();
        session.context = task.session;
        session.handle = task.password.trim();
        // The same region value is recorded in the session here and in the saved settings below,
        // so both name the server this login used.
        session.client = AppSettings.serverUrls.region;
        session.pendingResult = task.accountSettings;
        session.intent = task.userFeatures;
        SWNApplication.session = session;
        CacheHolder.invalidate(new Object[0]);

        AppHelper helper = ContactStore.getSettings();
        AppSettings settings = helper.loadApplicationSettings();
        settings.lastLogin = (String) session.binder;
        // Without Remember, the empty string overwrites any password saved by an earlier login.
        settings.password = task.rememberMe ? (String) session.handle : "";
        settings.remember = task.rememberMe;
        // A login that needed the passcode (it was sent) needs it again: the next start shows it.
        settings.passcodeRequired = task.clientId != null;
        settings.envName = AppSettings.serverUrls.region;
        // All changed fields are written back in one save, after every field has been set.
        helper.saveApplicationSettings(settings);

        // Progress is dismissed before navigating away. This activity is not finished here.
        activity.loginView.dismissProgress();
        // A user who may send from the device starts at the message history; any other user
        // starts at the groups list as the main screen. Both check the sync after login.
        LogSender features = task.userFeatures;
        Intent intent;
        // Both feature names must be present, matched ignoring case. A user with only SEND_MSG
        // goes to the groups list.
        if (features.containsIgnoreCase("SEND_MSG") && features.containsIgnoreCase("ANDROID_SEND_MSG")) {
            intent = new Intent(activity, MessagesHistoryActivity.class);
            // The extra marks this start of the history screen as coming straight from login.
            intent.putExtra("JUST_LOGGED_IN", true);
        } else {
            intent = GroupsListActivity.createIntent(activity, true, true);
        }
        activity.startActivity(intent);
    }
}
