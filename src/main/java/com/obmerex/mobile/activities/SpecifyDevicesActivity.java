/*
 * Shows a dialog for choosing which voice and text devices a message goes to. onCreate builds the
 * view, wires its radios, list and done button to the view itself, and reads the message id from
 * the intent. onResume loads the account's voice and text lists and the stored session for that
 * id. It builds one label array with voice entries first and picks the mode radio from the
 * session's QueryState flags. When the loading flag is set, it rebuilds selectedDevices as indices
 * into that label array. updateDoneButton ties the done button to whether anything is selected.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.core.SelectionManager;
import app.messaging.MessageService;
import app.model.QueryState;
import app.model.Session;
import app.model.ThreadInfo;
import app.sync.ActivityListAdapter;
import app.ui.BaseDialogView;
import app.ui.SpecifyDevicesView;

import java.util.Vector;

public class SpecifyDevicesActivity extends BaseActivity
{
    public SpecifyDevicesView view;
    public ThreadInfo devicesModel;
    public Session session;
    public MessageService deviceRepository;
    public String messageId;
    /**
     * One label per device: all voice entries first, then all text entries, each prefixed with its
     * kind.
     */
    public String[] deviceLabels;
    /**
     * Integer positions into deviceLabels, so a text device is stored at its phone index plus the
     * voice count.
     */
    public Vector selectedDevices;
    public ActivityListAdapter deviceAdapter;

    //Returns the dialog view
    @Override
    public final BaseDialogView getView() { return view; }

    /**
     * With disableButton true the button is enabled only while selectedDevices is non-empty; with
     * false it is enabled whatever the selection.
     */
    public final void updateDoneButton(boolean disableButton)
    {
        if (disableButton)
            this.view.doneButton.setEnabled(selectedDevices.size() != 0);
        else
            this.view.doneButton.setEnabled(true);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Set up the dialog view
        Context viewContext = context;
        SpecifyDevicesView devicesView = new SpecifyDevicesView(viewContext);
        devicesView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        // The lookups below search the inflated specify_devices layout, so they find the widgets
        // only when the inflater service was available.
        LayoutInflater inflater = (LayoutInflater) viewContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null)
            inflater.inflate(R.layout.specify_devices, devicesView);

        // The view handles its own radio, list and button events
        (devicesView.allRadio = (RadioButton) devicesView.findViewById(R.id.all_radio)).setOnCheckedChangeListener(devicesView);
        (devicesView.textRadio = (RadioButton) devicesView.findViewById(R.id.text_radio)).setOnCheckedChangeListener(devicesView);
        (devicesView.voiceRadio = (RadioButton) devicesView.findViewById(R.id.voice_radio)).setOnCheckedChangeListener(devicesView);
        (devicesView.customRadio = (RadioButton) devicesView.findViewById(R.id.custom_radio)).setOnCheckedChangeListener(devicesView);
        ListView devicesList = (ListView) devicesView.findViewById(R.id.devices_list);
        devicesView.groupList = devicesList;
        // Multiple choice lets several devices be checked at once.
        devicesList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        devicesList.setOnItemClickListener(devicesView);
        (devicesView.doneButton = (Button) devicesView.findViewById(R.id.done_button)).setOnClickListener(devicesView);
        // Links the view and this activity both ways, so the view's handlers can reach back to
        // this activity.
        view = devicesView;
        devicesView.activity = this;

        // Set the current view
        this.setContentView(devicesView);

        //Get an *instance* of the MessageService class.
        this.deviceRepository = services.createAlertCall();

        // The starting intent must carry extras, since getExtras() returns null when it has none
        // and calling getString on null throws NullPointerException; a missing key leaves
        // messageId null.
        messageId = getIntent().getExtras().getString("MESSAGE_ID");
        // Starts empty. onResume refills it only when the stored state has the loading flag set.
        selectedDevices = new Vector();
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        //Get query information.
        deviceRepository.getClass();
        Session sharedSession = SWNApplication.session;
        Object tmp = sharedSession.binder;
        // The account model is read from SelectionManager on every resume rather than kept from
        // onCreate.
        devicesModel = SelectionManager.currentAccount;
        // Looks up the stored session for this message id within the shared application session.
        session = deviceRepository.getGroupSession(SWNApplication.session, this.messageId);

        // Update the device column labels
        Vector phones = devicesModel.participants;
        Vector voice = devicesModel.messages;

        int allContactsCount = 0;
        allContactsCount = phones.size() + voice.size();
        // Example: 2 voice and 3 phone entries give a 5-slot array, voice in slots 0-1 and text in
        // slots 2-4.
        String[] allContacts = new String[allContactsCount];

        int i = -1;

        for (i = 0; i < voice.size(); i++)
        {
            String contact = "Voice - "
                + voice.get(i);

            allContacts[i] = contact;
        }

        for (i = 0; i < phones.size(); i++)
        {
            String contact = "Text - "
                + phones.get(i);

            // Offsets text entries past the voice block; with 2 voice entries, phone 0 lands in
            // slot 2.
            int j = i + voice.size();
            allContacts[j] = contact;
        }

        // deviceLabels is filled before the adapter below is created and attached.
        deviceLabels = allContacts;

        // Get the start states for the dialog
        deviceAdapter = new ActivityListAdapter(this, 5);

        view.groupList.setAdapter(deviceAdapter);
        view.state = session;
        
        long arbitraryMilliseconds = 0L;
        // A zero updatedAt disables the text radio and greys its label; the same zero test later
        // shows a text-only selection as All.
        if(devicesModel.updatedAt == arbitraryMilliseconds){
            view.textRadio.setEnabled(false);
            view.textRadio.setTextColor(view.getResources().getColor(R.color.label_color_light));
        }
        
        // Likewise a zero createdAt disables the voice radio, and a voice-only selection is later
        // shown as All.
        if(devicesModel.createdAt == arbitraryMilliseconds){
            view.voiceRadio.setEnabled(false);
            view.voiceRadio.setTextColor(view.getResources().getColor(R.color.label_color_light));
        }

        // Copy the session data
        Object rawSelection = session.intent;
        // session.intent must hold a QueryState, or this cast throws ClassCastException.
        QueryState queryState = (QueryState) rawSelection;

        // Only the fields are copied, so the view gets its own QueryState. The results and errors
        // vectors are still the same objects as in the stored session.
        QueryState sess = new QueryState();
        sess.loading = queryState.loading;
        sess.dirty = queryState.dirty;
        sess.active = queryState.active;
        sess.results = queryState.results;
        sess.errors = queryState.errors;

        // The view works on this copy, so setting its flags leaves the stored QueryState's flags
        // unchanged.
        view.selection = sess;

        // Show the current selection mode
        if (sess.loading)
            view.customRadio.setChecked(true);
        else if (sess.dirty && sess.active)
            view.allRadio.setChecked(true);
        else
        {
            // Reached only when at most one of active and dirty is set. With neither set, no radio
            // is checked.
            selectMode:
            {
                // Active alone means text mode, shown as All when text is disabled; the break
                // leaves the labelled block at once.
                if (sess.active)
                {
                    if(devicesModel.updatedAt == arbitraryMilliseconds){
                        view.allRadio.setChecked(true);
                        break selectMode;
                    }
                    view.textRadio.setChecked(true);
                }

                // view.selection is sess, so this reads the same dirty flag; dirty alone means
                // voice mode, shown as All when voice is disabled.
                if (view.selection.dirty)
                {
                    if(devicesModel.createdAt == arbitraryMilliseconds){
                        view.allRadio.setChecked(true);
                    }else{
                        view.voiceRadio.setChecked(true);
                    }
                }
            }
        }

        // Show the initial selection
        QueryState state = (QueryState) session.intent;

        // When loading is false, selectedDevices keeps whatever it already held.
        if (state.loading)
        {
            // Rebuilt from scratch so indices from an earlier resume are not kept.
            selectedDevices = new Vector();

            // errors holds voice device names, each matched by toString against every voice entry,
            // so a name matching several entries, or listed twice, adds several indices.
            for (i = 0; i < state.errors.size(); i++)
            {
                String device = (String) state.errors.elementAt(i);
                for (int j = 0; j < voice.size(); j++)
                {
                    Object testDevice = voice.elementAt(j);
                    if (testDevice.toString().equals(device))
                    {
                        Integer index = new Integer(j);
                        selectedDevices.addElement(index);
                    }
                }

            }

            // results holds text device names, matched against the phone entries the same way.
            for (i = 0; i < state.results.size(); i++)
            {
                String device = (String) state.results.elementAt(i);
                for (int j = 0; j < phones.size(); j++)
                {
                    Object testDevice = phones.elementAt(j);
                    if (testDevice.toString().equals(device))
                    {
                        // Example: with 2 voice entries, a match at phone 1 is stored as 3, its
                        // slot in deviceLabels.
                        Integer index = new Integer(j + voice.size());
                        selectedDevices.addElement(index);
                    }
                }
            }

            // The done button is set here only in the loading case; otherwise it keeps its earlier
            // state.
            boolean enable = selectedDevices.size() != 0;
            this.view.doneButton.setEnabled(enable);
        }
    }
}
