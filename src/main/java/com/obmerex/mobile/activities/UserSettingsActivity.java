package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.data.SendRecord;
import app.messaging.UserSettingsStore;
import app.model.Session;
import app.task.BackgroundTask;
import app.ui.BaseDialogView;
import app.ui.CacheSettingsView;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Used to display the current user settings 
 *
 */
public class UserSettingsActivity extends BaseActivity
{
    public CacheSettingsView view;
    public UserSettingsStore settingsManager;
    public SendRecord userSettings;

    // Returns the current view
    @Override
    public final BaseDialogView getView()
    {
        return view;
    }

    /**
     * Sends feedback as email.
     *
     * @param isZipFile If true, the mail is sent with a list of stream attachments. Otherwise a single mail
     * without attachments is sent.
     */
    public final void sendFeedbackEmail(boolean isZipFile)
    {
        String toAddress = "feedback@support.example";
        Intent emailIntent = new Intent(isZipFile ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{toAddress});
        emailIntent.setType("vnd.android.cursor.dir/email");
        //Get the attachments, if any, and add them to the intent as an array list.
        if (isZipFile) {
            BackgroundTask.instance.getClass();
            Vector attachments = new Vector();
            ArrayList uris = new ArrayList();
            for (int i = 0; i < attachments.size(); i++) {
                Uri uri = (Uri) attachments.elementAt(i);
                uris.add(uri);
            }
            //Now put the uri array list as extra stuff.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        //Now send the intent off.
        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 1);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Context viewContext = context;
        CacheSettingsView settingsView = new CacheSettingsView(viewContext);
        LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.user_settings, settingsView);

        //Set up the list of cache timeout selections
        String[] choices;
        // Positions 0 to 4 must stay aligned with the millisecond cases in onResume. For example,
        // position 0 is 5 min, which is 5 × 60 × 1000 = 300000.
        choices = new String[5];
        choices[0] = "5 min";
        choices[1] = "10 min";
        choices[2] = "20 min";
        choices[3] = "30 min";
        choices[4] = "60 min";
        android.widget.ArrayAdapter spinnerArrayAdapter = new android.widget.ArrayAdapter(viewContext,
            android.R.layout.simple_spinner_item,
            choices);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) settingsView.findViewById(R.id.cache_expiration_spinner);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setPrompt(settingsView.getResources().getString(R.string.cache_expiration));

        //Set up the list of sync schedule options
        String[] syncChoices;
        // Positions 0 to 4 must stay aligned with the hour cases in onResume. For example,
        // position 3 is 2 days, which is 2 × 24 = 48.
        syncChoices = new String[5];
        syncChoices[0] = "6 hours";
        syncChoices[1] = "12 hours";
        syncChoices[2] = "24 hours";
        syncChoices[3] = "2 days";
        syncChoices[4] = "5 days";
        android.widget.ArrayAdapter syncSpinnerArrayAdapter = new android.widget.ArrayAdapter(viewContext,
            android.R.layout.simple_spinner_item,
            syncChoices);
        syncSpinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner syncSpinner = (Spinner) settingsView.findViewById(R.id.sync_expiration_spinner);
        syncSpinner.setAdapter(syncSpinnerArrayAdapter);
        syncSpinner.setPrompt("Sync Reminder");

        //Lastly, add the feedback button click and send report button click handlers to the view.
        Button b = (Button) settingsView.findViewById(R.id.feedback_button);
        // Both buttons use the view as their click listener. Only the report button is also kept
        // in logButton.
        b.setOnClickListener(settingsView);
        b = (Button) settingsView.findViewById(R.id.send_report_button);
        settingsView.logButton = b;
        b.setOnClickListener(settingsView);
        view = settingsView;

        //Let the CacheSettingsView know which host it will be running inside of.
        settingsView.host = this;

        //Get an *instance* of the UserSettingsStore class.
        settingsManager = services.createSettingsCall();
        //Finally, set the custom view to what is displayed.
        setContentView(view);
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        //Load the last saved user settings.
        if (userSettings == null) {
            Session s = SWNApplication.session;
            userSettings = settingsManager.loadUserSettings(s);
        }
        TextView tv = null;
        //Set the user name
        String theName = (String) SWNApplication.session.binder;
        tv = (TextView) view.findViewById(R.id.user_name_label);
        tv.setText(theName);
        view.settings = userSettings;
        //First, set the cache timeout settings, which is stored as values in Milliseconds. The possible values are:
        //5, 10, 20, 30, 60 minutes
        switch (userSettings.position) {
            case 300000:
                Spinner s = (Spinner) view.findViewById(R.id.cache_expiration_spinner);
                s.setSelection(0);
                break;
            case 600000:
                s = (Spinner) view.findViewById(R.id.cache_expiration_spinner);
                s.setSelection(1);
                break;
            case 1200000:
                s = (Spinner) view.findViewById(R.id.cache_expiration_spinner);
                s.setSelection(2);
                break;
            case 1800000:
                s = (Spinner) view.findViewById(R.id.cache_expiration_spinner);
                s.setSelection(3);
                break;
            case 3600000:
                s = (Spinner) view.findViewById(R.id.cache_expiration_spinner);
                s.setSelection(4);
                break;
        }
        //Now the sync schedule, which is stored in hours. The options are:
        //6 hours = 6
        //12 hours = 12
        //24 hours = 24
        //2 days = 48
        //5 days = 120
        switch (userSettings.state) {
            case 6:
                Spinner s = (Spinner) view.findViewById(R.id.sync_expiration_spinner);
                s.setSelection(0);
                break;
            case 12:
                s = (Spinner) view.findViewById(R.id.sync_expiration_spinner);
                s.setSelection(1);
                break;
            case 24:
                s = (Spinner) view.findViewById(R.id.sync_expiration_spinner);
                s.setSelection(2);
                break;
            case 48:
                s = (Spinner) view.findViewById(R.id.sync_expiration_spinner);
                s.setSelection(3);
                break;
            case 120:
                s = (Spinner) view.findViewById(R.id.sync_expiration_spinner);
                s.setSelection(4);
                break;
        }
    }
}
