/*
 * Turns a dialog button press into one of eight UI actions, chosen by the kind fixed at
 * construction. Each kind casts the target to the view or activity it expects, so a listener built
 * with a mismatched target fails with a ClassCastException only when the button is clicked.
 * Several kinds act only on the first button or item (which == 0) and ignore every other index.
 */
package app.sync;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;


import app.data.Account;
import app.ui.ContactsListPanel;
import app.ui.IMSTaskFormView;
import app.ui.ListDialogView;
import app.ui.MessagesHistoryView;
import app.ui.ScenarioListView;
import app.ui.SelectionView;

import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Its runtime class must match what the switch case for kind casts it to.
     */
    public final KeyEvent.Callback target;
    public final int kind;

    public DialogActionListener(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        BaseActivity activity;

        switch(this.kind) {
            // The dialog is dismissed first, then a kind-3 ResultReportRunnable is posted to the
            // activity's UI thread.
            case 0:
                dialog.dismiss();
                activity = (BaseActivity) this.target;
                activity.runOnUiThread(new ResultReportRunnable(3,this));
                break;
            case 1:
                // Only the first item reloads the contact, passing true; any other index falls
                // through and does nothing.
                if (which == 0) {
                    ((ContactDetailsActivity) ((ListDialogView) this.target).activity).loadContact(true);
                }
                break;
            case 2:
                if (which == 0) {
                    ContactsListPanel panel = (ContactsListPanel) this.target;
                    // Scrolls back to the top before reloading page 1, so the list shows the first
                    // row of the reloaded data rather than keeping an old scroll offset.
                    panel.listView.setSelection(0);
                    panel.activity.loadPage(1, true);
                }
                break;
            case 3:
                ListDialogView view = (ListDialogView) this.target;
                if (which == 0) {
                    // Index 0 opens the add-location dialog and index 1 reloads the locations; any
                    // other index does nothing.
                    view.showAddLocationDialog();
                } else if (which == 1) {
                    ((IMSLocationsActivity) view.activity).loadLocations(true);
                }
                break;
            case 4:
                IMSNewTaskActivity taskActivity = ((IMSTaskFormView) this.target).activity;
                // The clicked index is used directly as a position in priorities, so that list
                // must be in the same order as the dialog's items; the element is cast to Account
                // and stored on the task before the form is rebound to show it.
                taskActivity.task.account = (Account) taskActivity.priorities.get(which);
                taskActivity.view.bindTask(taskActivity.task);
                break;
            case 5:
                MessagesHistoryView messagesHistoryView = (MessagesHistoryView) this.target;
                Context context = messagesHistoryView.activity;
                // Opens the synchronization screen with an explicit intent and only then dismisses
                // the dialog.
                context.startActivity(new Intent(context, SynchronizationActivity.class));

                dialog.dismiss();
                break;
            case 6:
                if (which == 0) {
                    ScenarioListView scenarioListView = (ScenarioListView) this.target;
                    scenarioListView.list.setSelection(0);
                    scenarioListView.activity.loadScenarios(1, true);
                }
                break;
            // Covers kind 7 and any unlisted kind. The target must be a SelectionView whose
            // activity is a SelectGroupsActivity.
            default:
                // The owning activity is finished before the dialog itself is dismissed.
                activity = (SelectGroupsActivity) ((SelectionView) this.target).activity;
                activity.finish();
                dialog.dismiss();
        }

    }


}
