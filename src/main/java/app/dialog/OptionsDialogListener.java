package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.IMSConsoleActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;

import app.state.AppState;
import app.ui.BaseDialogView;
import app.ui.GroupsListView;
import app.ui.IMSConsoleView;
import app.ui.SelectionView;

/**
 * One click handler for several dialogs; kind picks the dialog and the type owner and data must
 * have:
 * 1 the Yes of GroupsListView.showConfirm (GroupsListView, the message shown),
 * 2 the groups list menu-key list (GroupsListView, the item labels),
 * 3 the IMS console menu-key list (IMSConsoleView, the item labels),
 * 4 the Cancel of the bypass prompt before compose (SelectionView, the prompt's EditText),
 * 5 the select-groups menu-key list (SelectionView, the item labels).
 * The lists act on the label of the chosen item, as the screen's options menu does.
 */
public final class OptionsDialogListener implements DialogInterface.OnClickListener {

    public final BaseDialogView owner;
    public final Object data;
    public final int kind;

    public OptionsDialogListener(BaseDialogView owner, Object data, int kind) {
        this.owner = owner;
        this.data = data;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1: {
                GroupsListView view = (GroupsListView) owner;
                GroupsListActivity activity = view.activity;
                String message = (String) data;
                if (message.equals(activity.getString(R.string.sync_required))
                        || message.equals(activity.getString(R.string.sync_expired))) {
                    // Yes to the sync prompt starts the sync; its result reloads the list.
                    activity.startActivityForResult(new Intent(activity, SynchronizationActivity.class), 1);
                } else if (message.equals(activity.getString(R.string.online_message))
                        || message.equals(activity.getString(R.string.work_offline_message))) {
                    // Yes to working online leaves offline mode and reloads the first page.
                    AppState.offline = false;
                    activity.loadPage(1, true);
                }
                dialog.dismiss();
                return;
            }
            case 2: {
                GroupsListView view = (GroupsListView) owner;
                GroupsListActivity activity = view.activity;
                String label = ((CharSequence[]) data)[which].toString();
                if (label.equals("Show All Groups") || label.equals("Refresh")) {
                    if (AppState.offline) {
                        view.showConfirm(activity.getString(R.string.work_offline_message));
                    } else {
                        view.groupsList.setSelection(0);
                        if (label.equals("Show All Groups")) {
                            activity.showingLocal = false;
                            activity.loadPage(1, false);
                        } else {
                            activity.loadPage(1, true);
                        }
                    }
                } else if (label.equals("Work online")) {
                    view.showConfirm(activity.getString(R.string.online_message));
                } else {
                    leaveOrSettings(activity, label);
                }
                return;
            }
            case 3: {
                // The IMS console's menu-key list (IMSConsoleView, the item labels).
                IMSConsoleView view = (IMSConsoleView) owner;
                IMSConsoleActivity activity = view.host;
                String label = ((String[]) data)[which];
                if (label.equals("Details...")) {
                    if (view.selectedItem != null)
                        activity.openDetails(view.selectedItem);
                } else if (label.equals("Search")) {
                    activity.openSearch();
                } else if (label.equals("Ascending order") || label.equals("Descending order")) {
                    IMSConsoleActivity.ascending = !view.ascending;
                    activity.loadItems(1, false);
                } else if (label.equals("Sort by priority")) {
                    IMSConsoleActivity.sortKey = "weight";
                    activity.loadItems(1, false);
                } else if (label.equals("Sort by modified")) {
                    IMSConsoleActivity.sortKey = "LastModified";
                    activity.loadItems(1, false);
                } else if (label.equals("Refresh")) {
                    activity.loadItems(1, true);
                } else if (label.equals("New task")) {
                    activity.startNewTask();
                } else {
                    leaveOrSettings(activity, label);
                }
                return;
            }
            case 4: {
                // Cancel of the bypass prompt: hide the keyboard its text field opened.
                EditText text = (EditText) data;
                InputMethodManager manager = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(text.getWindowToken(), 0);
                dialog.dismiss();
                return;
            }
            case 5: {
                SelectionView view = (SelectionView) owner;
                SelectGroupsActivity activity = (SelectGroupsActivity) view.activity;
                String label = ((String[]) data)[which];
                if (label.equals("Show All Groups")) {
                    view.listView.setSelection(0);
                    activity.showingLocal = false;
                    activity.loadGroups(1, false);
                } else if (label.equals("Refresh")) {
                    view.listView.setSelection(0);
                    activity.loadGroups(1, true);
                } else if (label.equals("Show Selected") || label.equals("Show All")) {
                    activity.setShowSelectedOnly(!view.selectedOnly);
                } else if (label.equals("Work online")) {
                    AppState.offline = false;
                } else {
                    leaveOrSettings(activity, label);
                }
                return;
            }
            default:
                dialog.dismiss();
        }
    }

    /**
     * Settings, Work offline and Logout, which the menu-key lists share: settings opens the user
     * settings, work offline leaves the screen offline, and logout goes back to the login screen.
     */
    private static void leaveOrSettings(Activity activity, String label) {
        if (label.equals("Settings")) {
            activity.startActivity(new Intent(activity, UserSettingsActivity.class));
        } else if (label.equals("Work offline")) {
            AppState.offline = true;
            activity.finish();
        } else if (label.equals("Logout")) {
            AppState.offline = false;
            activity.startActivity(LoginViewActivity.newIntent(activity));
            activity.finish();
        }
    }
}
