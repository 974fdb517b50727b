/*
 * Shows a list of groups while a synchronization runs on a background thread. onCreate builds its
 * own ServiceContainer from the app settings, a storage container, the contact store and a
 * ServiceDelegate. It installs that container as services and draws the group repository and
 * settings store from it. It then inflates the view, binds the list adapter, marks the result OK,
 * resets MessageException.errorCount and starts a SyncAndDetailsTask for this activity. A back key
 * press is swallowed so the screen stays up.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.alert.MessageException;
import app.api.ServiceContainer;
import app.core.ContactStore;
import app.data.AppSettings;
import executor.BackgroundExecutor;
import app.messaging.GroupRepository;
import app.messaging.UserSettingsStore;
import services.ServiceDelegate;
import app.sync.ActivityListAdapter;
import app.sync.SyncAndDetailsTask;
import app.task.BackgroundTask;
import app.ui.BaseDialogView;
import app.ui.SynchronizationView;

import java.util.Vector;
import app.log.Trace;

public class SynchronizationActivity extends BaseActivity
{
    public GroupRepository groupRepository;
    public SynchronizationView view;
    public ActivityListAdapter groupAdapter;
    public Vector groups;
    public Vector groupIds;
    public UserSettingsStore settingsStore;
    /**
     * Starts at -1 and is set to -1 again in onCreate before the task starts.
     */
    public int syncingGroupId = -1;
    public int failedGroupId = -1;

    //Returns the view
    @Override
    public final BaseDialogView getView() { return view; }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setTitle("Synchronization");

        // Create global settings
        AppSettings appSettings = SWNApplication.appSettings;
        ServiceContainer storage = ServiceContainer.create();
        ContactStore loader = ContactStore.getInstance();
        ServiceDelegate delegate = new ServiceDelegate();
        ServiceContainer container = new ServiceContainer(appSettings, storage, loader);
        container.conferenceParserOrSync = delegate;
        // Assigned before createSettingsCall below, which goes through services, so the settings
        // store comes from this container.
        services = container;

        //Get an *instance* of the GroupRepository class.
        groupRepository = container.createRecipientCall();

        Context viewContext = context;
        SynchronizationView syncView = new SynchronizationView(viewContext);
        LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.synchronization, syncView);
        syncView.groupsList = (ListView) syncView.findViewById(R.id.sync_groups_list);
        (syncView.cancelButton = (Button) syncView.findViewById(R.id.cancel_button)).setOnClickListener(syncView);
        (syncView.okButton = (Button) syncView.findViewById(R.id.ok_button)).setOnClickListener(syncView);
        view = syncView;

        settingsStore = services.createSettingsCall();
        view.activity = this;
        setContentView(view);

        groups = new Vector();
        groupIds = new Vector();
        syncingGroupId = -1;

        //Finally, we have to bind this to a listview
        groupAdapter = new ActivityListAdapter(this, 6);
        view.groupsList.setAdapter(groupAdapter);

        // Get latest groups to synchronize
        setResult(RESULT_OK);
        Trace.enter(getClass().getName(),
            "synchronize");
        BackgroundTask.getInstance();
        // The shared error count is cleared before the task starts, so this run begins from zero.
        MessageException.errorCount = 0;

        //Fire the thread.
        BackgroundExecutor.newThread(new SyncAndDetailsTask(this, 0)).start();
        Trace.exit(getClass().getName(), "loginRequested");

        BackgroundTask.getInstance();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Swallow the back key press
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Returning false without calling super keeps the default back handling from seeing
            // the press; other keys fall through to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
