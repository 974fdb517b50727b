/*
 * Drives a paged groups screen. It shows the last sync time, runs a yes/no confirm dialog and
 * starts synchronization. A tap on a group opens its contacts, and a tap or selection past the
 * last group asks the activity for the next page. Paging shares the activity's groups, page and
 * loading fields, and loading must be cleared elsewhere before another page can load.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.DateTime;
import app.dialog.OptionsDialogListener;
import app.model.Endpoint;
import app.state.AppState;
import app.sync.DialogDismissListener;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.text.DateFormat;
import java.util.Date;

public final class GroupsListView extends BaseDialogView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, android.view.View.OnClickListener {

	public ListView groupsList;
	public Toast toast;
	public GroupsListActivity activity;
	public TextView lastSyncView;
	public EditText searchInput;

	public GroupsListView(Context context) {
		super(context);
	}

	/**
	 * A sync error makes the text red. If there is no sync info, the text reads "None" in the
	 * label colour, even when error is set.
	 */
	public final void showLastSync(DateTime info, boolean error) {
		TextView view = lastSyncView;
		if (error) {
			view.setTextColor(0xffff0000);
		} else
		{
			view.setTextColor(getResources().getColor(R.color.label_color));
		}
		if (info != null) {
			long lastSyncDate = info.timestamp;
			// Shows the short time followed by the short date from the same timestamp, both in the
			// device's locale.
			String formated = DateFormat.getTimeInstance(3).format(new Date(lastSyncDate)) + " "
				+ DateFormat.getDateInstance(3).format(new Date((long)lastSyncDate));
			view.setText(formated);
		} else
		{
			view.setText("None");
			view.setTextColor(getResources().getColor(R.color.label_color));
		}
	}

	public final void showConnectionFailed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.connection_failed));
		// Has only an OK button, so the dialog offers no choice.
		builder.setPositiveButton("OK", new DialogDismissListener(4));
		builder.show();
	}

	public final void showConfirm(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setPositiveButton("Yes", new OptionsDialogListener(this, message, 1));
		builder.setNegativeButton("No", new DialogDismissListener(5));
		builder.show();
	}

	@Override
	public final void onClick(View v) {
		// Only the sync button is acted on, and other views fall through silently. The activity
		// gets request code 1 so it can pick out the result when synchronization returns.
		if (v.getId() == R.id.sync_button) {
			if (AppState.offline) {
				showConfirm(context.getResources().getString(R.string.connection_failed));
			} else
			{
				activity.startActivityForResult(new Intent(activity, SynchronizationActivity.class), 1);
			}
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap needs both an active connected network and the offline flag to be off. If either
		// fails, the user only sees the failure dialog, and neither contacts nor a page is loaded.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if ((ni == null) || !ni.isConnected() || AppState.offline) {
			showConnectionFailed();
		} else
		{
			// Rows inside the groups list open contacts. A row past them loads the next page, and
			// loading stops repeated taps from loading pages twice.
			if (position < activity.groups.size()) {
				Endpoint group = (Endpoint)activity.groups.get(position);
				long groupId = group.getId();
				String name = group.getName();
				// The group's id and name travel as extras named GROUP_ID and GROUP_NAME.
				activity.startActivity(new Intent(activity, ContactsListActivity.class).putExtra("GROUP_ID", groupId)
					.putExtra("GROUP_NAME", name));
			} else if (!activity.loading) {
				// the row past the last group loads the next page
				activity.loading = true;
				// The page counter is raised before loadPage is called. With page 2 and 40 groups,
				// a tap on row 40 loads page 3.
				activity.loadPage(++activity.page, false);
			}
		}
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Selecting the row past the groups, such as with a keypad, also loads the next page,
		// guarded by loading as a tap is.
		if ((long) position >= activity.groups.size() && !activity.loading) {
			activity.loading = true;
			activity.loadPage(++activity.page, false);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterview) {
	}
}
