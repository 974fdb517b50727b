/*
 * Applies a sync outcome to a SynchronizationActivity's screen, so it touches views and must run
 * on the UI thread. Kind 0 only passes the message to the view's error display; any other kind
 * shows the state where groups finished and contacts failed, then shows a long toast with the
 * message.
 */
package app.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.SynchronizationActivity;

import app.ui.SynchronizationView;

public final class SyncRunnable implements Runnable {

	/**
	 * Zero selects the error display, and every other value selects the contacts-failed path.
	 */
	public final int kind;

	public final SynchronizationActivity activity;
	public final String message;

	public SyncRunnable(SynchronizationActivity activity, String message, int kind) {
		this.kind = kind;
		this.activity = activity;
		this.message = message;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				activity.view.showError(message);
				break;
			default:
				// Groups are done, contacts failed: show that state and the message
				activity.failedGroupId = activity.syncingGroupId;
				// The group being synced becomes the failed one, and -1 marks that none is
				// syncing; notifying the adapter redraws the rows in that state.
				activity.syncingGroupId = -1;
				activity.groupAdapter.notifyDataSetChanged();
				SynchronizationView view = activity.view;
				((ProgressBar) view.findViewById(R.id.groups_progress)).setVisibility(View.GONE);
				((ProgressBar) view.findViewById(R.id.contacts_progress)).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.groups_done)).setVisibility(View.VISIBLE);
				((ImageView) view.findViewById(R.id.contacts_done)).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.groups_error)).setVisibility(View.GONE);
				((ImageView) view.findViewById(R.id.contacts_error)).setVisibility(View.VISIBLE);
				// Once the run has stopped, OK is enabled and Cancel is disabled.
				view.okButton.setEnabled(true);
				view.cancelButton.setEnabled(false);
				final Toast toast = Toast.makeText(view.context, message, Toast.LENGTH_LONG);
				toast.show();
				break;
		}
	}

}
