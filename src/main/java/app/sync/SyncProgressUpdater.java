/*
 * Applies one step of the sync screen's progress display, chosen by step. Step 4 (the default
 * branch) shows the groups spinner, 0 marks groups done and starts the contacts spinner, 1
 * refreshes the group list, 2 completes the sync, and 3 closes the screen. SyncAndDetailsTask
 * posts them through runOnUiThread in the order 4, then 0, then 1 per group, and ends with 2 or 3.
 */
package app.sync;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.Date;

import app.data.SendRecord;
import app.ui.SynchronizationView;

/**
 * Touches views and the list adapter, so it must run on the UI thread.
 */
public final class SyncProgressUpdater implements Runnable {
    public final int step;
    public final SynchronizationActivity activity;

    public SyncProgressUpdater(SynchronizationActivity synchronizationActivity, int i) {
        this.step = i;
        this.activity = synchronizationActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Any step other than 0 to 3 takes the default branch, which also handles 4.
        switch (this.step) {
            case 0:
                // After the groups phase the error icons are hidden too, so an icon left from an
                // earlier attempt does not remain.
                SynchronizationActivity synchronizationActivity = this.activity;
                synchronizationActivity.groupAdapter.notifyDataSetChanged();
                SynchronizationView synchronizationView = synchronizationActivity.view;
                ((ProgressBar) synchronizationView.findViewById(R.id.groups_progress)).setVisibility(View.GONE);
                ((ProgressBar) synchronizationView.findViewById(R.id.contacts_progress)).setVisibility(View.VISIBLE);
                ((ImageView) synchronizationView.findViewById(R.id.groups_done)).setVisibility(View.VISIBLE);
                ((ImageView) synchronizationView.findViewById(R.id.contacts_done)).setVisibility(View.GONE);
                ((ImageView) synchronizationView.findViewById(R.id.groups_error)).setVisibility(View.GONE);
                ((ImageView) synchronizationView.findViewById(R.id.contacts_error)).setVisibility(View.GONE);
                return;
            case 1:
                this.activity.groupAdapter.notifyDataSetChanged();
                return;
            case 2:
                SynchronizationActivity synchronizationActivity3 = this.activity;
                synchronizationActivity3.view.dismissProgress();
                // The user settings are loaded, their timestamp is set to now, and they are saved
                // back, so the other settings are written back as they were loaded.
                SendRecord load = synchronizationActivity3.settingsStore.loadUserSettings(SWNApplication.session);
                load.timestamp = new Date().getTime();
                synchronizationActivity3.settingsStore.saveUserSettings(SWNApplication.session, load);
                synchronizationActivity3.groupAdapter.notifyDataSetChanged();
                SynchronizationView synchronizationView2 = synchronizationActivity3.view;
                ((ProgressBar) synchronizationView2.findViewById(R.id.contacts_progress)).setVisibility(View.GONE);
                ((ImageView) synchronizationView2.findViewById(R.id.contacts_done)).setVisibility(View.VISIBLE);
                // With contacts done, OK is enabled and Cancel disabled.
                synchronizationView2.okButton.setEnabled(true);
                synchronizationView2.cancelButton.setEnabled(false);
                return;
            // Closing through this step skips the timestamp save in step 2, so a stopped sync
            // records no sync time.
            case 3:
                SynchronizationActivity synchronizationActivity4 = this.activity;
                synchronizationActivity4.view.dismissProgress();
                synchronizationActivity4.finish();
                return;
            default:
                SynchronizationView synchronizationView3 = this.activity.view;
                ((ProgressBar) synchronizationView3.findViewById(R.id.groups_progress)).setVisibility(View.VISIBLE);
                ((ProgressBar) synchronizationView3.findViewById(R.id.contacts_progress)).setVisibility(View.GONE);
                ((ImageView) synchronizationView3.findViewById(R.id.groups_done)).setVisibility(View.GONE);
                ((ImageView) synchronizationView3.findViewById(R.id.contacts_done)).setVisibility(View.GONE);
                ((ImageView) synchronizationView3.findViewById(R.id.groups_error)).setVisibility(View.GONE);
                ((ImageView) synchronizationView3.findViewById(R.id.contacts_error)).setVisibility(View.GONE);
                return;
        }
    }
}
