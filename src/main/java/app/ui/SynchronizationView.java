/*
 * Shows synchronization progress with separate group and contact indicators and OK and cancel
 * buttons. An error turns every indicator off except the group error icon, shows a toast, and
 * leaves only OK enabled. Cancel marks the repository closed and records the cancel time in the
 * user settings.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.data.SendRecord;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.Date;

public final class SynchronizationView extends BaseDialogView implements View.OnClickListener {

	public ListView groupsList;

	public Button okButton;

	public Button cancelButton;

	public SynchronizationActivity activity;

	public SynchronizationView(Context context) {
		super(context);
	}

	/**
	 * Only the group error icon is shown, so every failure is shown at the group step.
	 */
	public final void showError(CharSequence errorMsg) {
		((ProgressBar)((SynchronizationView)this).findViewById(R.id.groups_progress)).setVisibility(View.GONE);
		((ImageView)((SynchronizationView)this).findViewById(R.id.contacts_done)).setVisibility(View.GONE);
		((ImageView)((SynchronizationView)this).findViewById(R.id.groups_done)).setVisibility(View.GONE);
		((ProgressBar)((SynchronizationView)this).findViewById(R.id.contacts_progress)).setVisibility(View.GONE);
		((ImageView)((SynchronizationView)this).findViewById(R.id.groups_error)).setVisibility(View.VISIBLE);
		((ImageView)((SynchronizationView)this).findViewById(R.id.contacts_error)).setVisibility(View.GONE);
		Toast toaster = Toast.makeText(context, errorMsg, Toast.LENGTH_LONG);
		toaster.show();
		okButton.setEnabled(true);
		// Only OK is left active, so the user can leave but cannot cancel a run that has already
		// stopped.
		cancelButton.setEnabled(false);
	}


	@Override
	public final void onClick(View v) {
		// OK only closes the screen. Any other view is treated as cancel.
		if (v.getId() == R.id.ok_button) {
			activity.finish();
		} else
		{
			activity.view.showProgress(activity.getResources().getString(R.string.canceling));
			activity.groupRepository.closed = true;
			SendRecord record = activity.settingsStore.loadUserSettings(SWNApplication.session);
			// Stores the current time in milliseconds since the epoch, then saves the record back
			// for the same session.
			record.cancelTime = new Date().getTime();
			activity.settingsStore.saveUserSettings(SWNApplication.session, record);
		}
	}
}
