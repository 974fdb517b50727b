/*
 * Reports a background task's failure to the activity that owns it, with kind choosing which task
 * subtype and activity type to cast to, so kind and target must be created as a matching pair.
 * Most kinds only forward the exception to the activity's onError. The login kind handles
 * two-factor prompts and the group-selection kind checks for a limit status. The default kind,
 * used for synchronization, sorts the error into a user message and posts a SyncRunnable to the UI
 * thread. Error status is shared through the static MessageException.errorCount, which the default
 * branch both reads and overwrites.
 */
package app.sync;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obmerex.mobile.R;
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
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessageInfoActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import app.alert.MessageException;
import app.data.SendRecord;
import app.error.ServerException;
import app.model.Session;
import app.task.BackgroundTask;

import java.net.ConnectException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Objects;

public final class ErrorReportRunnable implements Runnable {

    /**
     * Its runtime class decides which casts succeed; for example, kind 21 needs a LoginTask and
     * the default kind needs a SyncAndDetailsTask.
     */
    public final BackgroundTask target;
    public final Exception error;
    public final int kind;

    public ErrorReportRunnable(BackgroundTask target, Exception error, int kind) {
        this.kind = kind;
        this.target = target;
        this.error = error;
    }

    @Override
    public final void run() {
        Exception e = this.error;
        BackgroundTask task = this.target;

        BaseActivity activity;
        switch(this.kind) {
            case 0:
                activity = (ComposeMessageActivity) ((ActivityDataTask) task).activity;
                activity.getClass();
                Session conn = SWNApplication.session;
                activity.onError(e);
                break;
            case 1:
                activity = (ContactDetailsActivity) ((ActivityTask) task).activity;
                activity.onError(e);
                break;
            case 2:
                activity = (ContactPointsStatisticsActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 3:
                ((ContactsListActivity) ((ActivityDataTask) task).activity).onError(e);
                break;
            case 4:
                ((ContactsLookupActivity) ((ActivityDataTask) task).activity).onError(e);
                break;
            case 5:
                ((DeliveryStatisticsActivity) ((SyncAndDetailsTask) task).activity).onError(e);
                break;
            case 6:
                activity = (GroupsListActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 7:
                activity = (IMSCommentsActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 8:
                ((ActivityTask) task).activity.onError(e);
                break;
            case 9:
                activity = (IMSConsoleActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 10:
                ((IMSDetailsActivity) ((ActivityTask) task).activity).onError(e);
                break;
            case 11:
                ((SyncAndDetailsTask) task).activity.onError(e);
                break;
            case 12:
                activity = (IMSGWBActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 13:
                ((IMSLocationsActivity) ((ActivityTask) task).activity).onError(e);
                break;
            case 14:
                ((ActivityTask) task).activity.onError(e);
                break;
            case 15:
                ((ActivityTask) task).activity.onError(e);
                break;
            case 16:
                ((LookupListLoadTask) task).activity.onError(e);
                break;
            case 17:
                ((LookupListLoadTask) task).activity.onError(e);
                break;
            case 18:
                ((LookupListLoadTask) task).activity.onError(e);
                break;
            case 19:
                activity = (IMSTagActivity) ((ActivityTask) task).activity;
                activity.onError(e);
                break;
            case 20:
                ((ActivityTask) task).activity.onError(e);
                break;
            case 21:
                LoginViewActivity loginActivity = ((LoginTask) task).activity;
                // The progress indicator is dismissed before anything else, so it is hidden
                // whether the error turns out to be a two-factor prompt or a real failure.
                loginActivity.loginView.dismissProgress();
                if (e instanceof ServerException) {
                    String faultCode = ((ServerException) e).faultCode;
                    if (faultCode != null) {
                        // The text can appear anywhere in the fault code. When it does, the
                        // passcode field is shown and the break skips onError, so the user sees no
                        // error message.
                        int index = faultCode.indexOf("TwoFactorRequired");
                        if (index >= 0) {
                            loginActivity.loginView.passcodeRequired = true;
                            loginActivity.loginView.findViewById(R.id.passcode_edit).setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                }
                Objects.toString(e);
                loginActivity.onError(e);
                break;
            case 22:
                activity = (MessageDetailsActivity) ((SyncAndDetailsTask) task).activity;
                activity.onError(e);
                break;
            case 23:
                activity = (MessageInfoActivity) ((SyncAndDetailsTask) task).activity;
                activity.onError(e);
                break;
            case 24:
                activity = (MessagesHistoryActivity) ((ActivityDataTask) task).activity;
                // The load is over, so the buttons held back while loading work again.
                ((MessagesHistoryActivity) activity).loading = false;
                activity.onError(e);
                break;
            case 25:
                activity = (ScenariosActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            case 26:
                ScenarioDetailsLoader loader = (ScenarioDetailsLoader) task;
                loader.activity.onError(e);
                break;
            case 27:
                SelectGroupsActivity groupsActivity = (SelectGroupsActivity) ((ActivityTask) task).activity;
                // As with login, the progress is hidden first on both paths.
                groupsActivity.view.dismissProgress();
                // The choice depends on the static status left by earlier code, not on e. Status
                // 15 shows the limit_error text through the view instead of calling onError.
                if (MessageException.errorCount == 15) {
                    groupsActivity.view.showMessage(groupsActivity.getResources().getString(R.string.limit_error));
                } else {
                    groupsActivity.onError(e);
                }
                break;
            case 28:
                activity = (SelectGroupsActivity) ((ActivityDataTask) task).activity;
                activity.onError(e);
                break;
            default:
                // Covers kind 29 and every other unlisted kind, so the target must be a
                // SyncAndDetailsTask whose activity is a SynchronizationActivity.
                SynchronizationActivity _activity = ((SynchronizationActivity) ((SyncAndDetailsTask) this.target).activity);
                ConnectivityManager manager =(ConnectivityManager) _activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only when a network is active or connecting is the error classified. Without one,
            // the branch at the end reports connection_failed regardless of the exception.
            if (info != null && info.isConnectedOrConnecting()) {
                // This is only the fallback. The checks below overwrite it in order, so the last
                // matching check sets the shown text.
                String message = "Unknown Error";

                if (e instanceof MessageException) {
                    int errorStatus = MessageException.errorCount;

                    // Status 11 ends the flow here: the user settings are loaded, stamped with the
                    // current time, saved back, the no_offline_groups text is shown, and the
                    // activity finishes without posting any SyncRunnable.
                    if (errorStatus == 11) {
                        SendRecord record = ((SynchronizationActivity)_activity).settingsStore.loadUserSettings(SWNApplication.session);
                        record.timestamp = (new Date()).getTime();
                        ((SynchronizationActivity)_activity).settingsStore.saveUserSettings(SWNApplication.session, record);
                        message = _activity.getResources().getString(R.string.no_offline_groups);
                        ((SynchronizationActivity)_activity).view.showMessage(message);
                        _activity.finish();

                        return;
                    }
                    else if(errorStatus == 13)
                    {
                        // The free_space text survives only if the exception's own message is null
                        // or blank. Otherwise the MessageException check further down replaces it
                        // with that message.
                        message = _activity.getResources().getString(R.string.free_space);
                    }
                }


                // Both a host lookup failure and a refused connection set status 14 and show
                // host_unresolved.
                if (e instanceof UnknownHostException || e instanceof ConnectException) {
                        MessageException.errorCount = 14;
                        message = _activity.getResources().getString(R.string.host_unresolved);
                    }



                if (e instanceof ServerException) {
                    ServerException error = (ServerException) e;
                    String faultCode = error.faultCode;
                    if (faultCode != null && faultCode.trim().length() > 0) {
                        // A fault code containing either marker sets status 9. It then asks the
                        // user to confirm through a kind-0 DialogActionListener and returns, so no
                        // SyncRunnable is posted for this error.
                        if (error.faultCode.indexOf("s:INVALID_SESSION_TOKEN") >= 0 || error.faultCode.indexOf("s:AccessDenied") >= 0) {
                            MessageException.errorCount = 9;
                            ((SynchronizationActivity)_activity).getView().showConfirm(_activity.getResources().getString(R.string.session_expired), new DialogActionListener(_activity,0));

                            return;
                        }
                    }

                    // Any other server fault, including one with a null or blank fault code, sets
                    // status 5. The message prefers a non-blank faultString and otherwise uses the
                    // server_error text.
                    MessageException.errorCount = 5;
                    String faultString = error.faultString;
                    if (faultString != null && faultString.trim().length() > 0) {
                        message = error.faultString;
                    } else {
                        message = _activity.getText(R.string.server_error).toString();
                    }
                } else if (e instanceof MessageException && e.getMessage() != null && e.getMessage().trim().length() > 0) {
                    message = e.getMessage();
                }


                // A negative syncingGroupId picks SyncRunnable kind 0, otherwise kind 1. The
                // offline branch below makes the same choice.
                if (((SynchronizationActivity)_activity).syncingGroupId < 0) {
                    _activity.runOnUiThread(new SyncRunnable(_activity, message,0));
                } else {
                    _activity.runOnUiThread(new SyncRunnable(_activity, message,1));
                }

            } else if (((SynchronizationActivity)_activity).syncingGroupId < 0) {
                    String message = _activity.getResources().getString(R.string.connection_failed);
                    _activity.runOnUiThread(new SyncRunnable(_activity, message,0));
                } else {
                    String message = _activity.getResources().getString(R.string.connection_failed);
                    _activity.runOnUiThread(new SyncRunnable(_activity, message,1));
                }
        }
    }
}
