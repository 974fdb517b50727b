/*
 * Stores the chosen server when the dialog's window goes away. Once visibility becomes GONE, the
 * spinner position picks a ServerUrls from options and writes it to the static
 * AppSettings.serverUrls. The settings are then saved through the presenter's AppHelper, and the
 * activity finishes.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ConnectionSettingsActivity;

import java.util.Vector;

import app.core.AppHelper;
import app.core.ServerUrls;
import app.data.AppSettings;

public final class ConnectionSettingsView extends BaseDialogView {

	public ConnectionSettingsActivity settingsActivity;
	public Vector<ServerUrls> options;
	public AppSettings settings;
	public Spinner connectionSpinner;
	public String[] names;
	public BaseActivity activity;

	public ConnectionSettingsView(Context context) {
		super(context);
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {

		super.onWindowVisibilityChanged(visibility);

		if (visibility == View.GONE) {
			AppSettings settings = this.settings;
			// The spinner position indexes options directly, so options must list the servers in
			// the same order as the spinner's entries.
			ServerUrls selected = this.options.get(this.connectionSpinner.getSelectedItemPosition());
			AppSettings.serverUrls = selected;
			ConnectionSettingsActivity activity = this.settingsActivity;
			((AppHelper) activity.presenter.context).saveApplicationSettings(this.settings);
			activity.finish();
		}
	}
}
