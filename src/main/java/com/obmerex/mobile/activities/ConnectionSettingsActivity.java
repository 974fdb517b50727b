/*
 * Lets the user pick the server region used for connections. onCreate does all the work: it builds
 * a UserSettingsStore around the AppHelper from ContactStore, inflates the layout, loads the
 * application settings and fills the region spinner from SWNApplication's server list. The region
 * named in AppSettings.serverUrls is preselected.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.core.AppHelper;
import app.core.ContactStore;
import app.core.ServerUrls;
import app.data.AppSettings;
import app.messaging.UserSettingsStore;
import app.ui.BaseDialogView;
import app.ui.ConnectionSettingsView;

import java.util.Vector;

public class ConnectionSettingsActivity extends BaseActivity {

    public ConnectionSettingsView connectionView;
    public UserSettingsStore presenter;

    @Override
    public final BaseDialogView getView() {
        return connectionView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_connection_settings));
        AppHelper context = ContactStore.getSettings();
        UserSettingsStore userSettingsStore = new UserSettingsStore();
        userSettingsStore.context = context;
        presenter = userSettingsStore;

        ConnectionSettingsView view = new ConnectionSettingsView(this);
        view.activity = this;
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.connection_settings, view);
        }
        view.connectionSpinner = (Spinner) view.findViewById(R.id.enviroment_spinner);
        // The prompt is the title of the spinner's choice dialog.
        view.connectionSpinner.setPrompt("Regions");
        this.connectionView = view;
        connectionView.settingsActivity = this;
        // presenter.context here is the helper assigned just above.
        AppSettings settings = ((AppHelper) presenter.context).loadApplicationSettings();
        Vector servers = SWNApplication.getServerUrls();
        connectionView.settings = settings;
        connectionView.options = servers;
        // Sized to the server count and filled by index below, so names[i] always matches
        // servers.elementAt(i).
        connectionView.names = new String[servers.size()];
        // Preselect the server that is currently configured.
        int selected = -1;
        // Names match case-insensitively. If several match, the last one wins; with no match,
        // selected stays -1 and the spinner keeps its first region, which the list's first
        // layout selects.
        for (int i = 0; i < servers.size(); i++) {
            connectionView.names[i] = ((ServerUrls) servers.elementAt(i)).region;
            if (connectionView.names[i].equalsIgnoreCase(AppSettings.serverUrls.region)) {
                selected = i;
            }
        }
        // The adapter shows the names array through the platform's standard spinner item and
        // dropdown layouts.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(connectionView.activity,
                android.R.layout.simple_spinner_item, connectionView.names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = connectionView.connectionSpinner;
        spinner.setAdapter(adapter);
        spinner.setSelection(selected);
        // The view is shown only after the spinner has its adapter and selection.
        setContentView(connectionView);
    }
}
