/*
 * Edits the conference settings of one message's group session. onCreate inflates
 * conference_with_settings, gives the phone and id fields digit-only filters with length limits,
 * and makes the view the listener for the text fields, the enable checkbox, both radio buttons and
 * the done button. onResume fetches the stored session for the message id, hands the view a new
 * Session holding the same six references, and seeds one of the shared line info's bridges from
 * the stored conference details before updateEnabledState runs.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.data.ConferenceBridge;
import app.data.SessionRecord;
import app.messaging.MessageService;
import app.model.ContactDetails;
import app.model.Session;
import app.ui.BaseDialogView;
import app.ui.ConferenceFeatureView;
import app.ui.DigitsOnlyFilter;

public class ConferenceFeatureActivity extends BaseActivity {

    @Override
    public final BaseDialogView getView() {
        return conferenceView;
    }

    public ConferenceFeatureView conferenceView;
    public String messageId;
    public MessageService presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Conference");
        ConferenceFeatureView view = new ConferenceFeatureView(this);
        view.context = this;
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.conference_with_settings, view);
        }

        DigitsOnlyFilter filter = new DigitsOnlyFilter();

        // One DigitsOnlyFilter instance is shared by both arrays; the phone field allows 15 digits
        // and the id field 10.
        InputFilter[] externalFilters = { filter, new InputFilter.LengthFilter(15) };
        InputFilter[] internalFilters = { filter, new InputFilter.LengthFilter(10) };

        EditText field = (EditText)view.findViewById(R.id.conference_phone_edit);
        view.locationField = field;
        field.setFilters(externalFilters);
        field.addTextChangedListener(view);

        EditText field1 = (EditText) view.findViewById(R.id.conference_id_edit);
        view.externalField = field1;
        field1.setFilters(internalFilters);
        field1.addTextChangedListener(view);

        view.swnSpinner = (Spinner) view.findViewById(R.id.conference_id_spinner);
        CheckBox f = (CheckBox)view.findViewById(R.id.bridge_checkbox);
        view.enableCheckBox = f;
        f.setOnCheckedChangeListener(view);
        // Field and resource names cross: the swn_radio button is stored as externalRadio and the
        // external_radio button as swnRadio, and onResume checks them through these field names.
        RadioButton button = (RadioButton)view.findViewById(R.id.swn_radio);
        view.externalRadio = button;
        button.setOnCheckedChangeListener(view);
        button = (RadioButton)view.findViewById(R.id.external_radio);
        view.swnRadio = button;
        button.setOnCheckedChangeListener(view);

        // These two checkboxes are only stored on the view; no listener is attached here.
        view.bridgeCheckBox = (CheckBox)view.findViewById(R.id.snd_number_chk);
        view.optionCheckBox = (CheckBox)view.findViewById(R.id.snd_id_chk);

        Button but = (Button) view.findViewById(R.id.done_button);
        view.submitButton = but;
        but.setOnClickListener(view);

        conferenceView = view;
        conferenceView.activity = this;
        setContentView(conferenceView);
        Bundle bundle = getIntent().getExtras();
        // getExtras gives null when the intent has no extras, so a MESSAGE_ID extra is required;
        // onResume needs both this id and the presenter.
        messageId = bundle.getString("MESSAGE_ID");
        presenter = services.createAlertCall();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A stored session must exist for this id; a null result would fail at selected.binder
        // below.
        Session selected =  presenter.getGroupSession(SWNApplication.session, messageId);
        ConferenceFeatureView view = conferenceView;
        // The line info comes from the application session's pending SessionRecord; its two
        // bridges are changed in place below.
        view.store = ((SessionRecord) SWNApplication.session.pendingResult).info;
        // The view edits a copy of the stored settings.
        Session parameters = new Session(0);
        view.selection = parameters;
        // Only the Session is new; its six fields still reference the stored objects, so changes
        // made inside those objects reach the stored session.
        ContactDetails conference = (ContactDetails) selected.binder;
        parameters.binder = conference;
        parameters.handle = selected.handle;
        parameters.intent = selected.intent;
        parameters.context = selected.context;
        parameters.client = selected.client;
        parameters.pendingResult = selected.pendingResult;
        CompoundButton enableBox = view.enableCheckBox;
        // Stored conference details check the enable box and pick a bridge: verified details fill
        // the payload bridge, others the owner bridge.
        if (conference != null) {
            enableBox.setChecked(true);
            ContactDetails details = (ContactDetails) view.selection.binder;
            if (details.verified) {
                // The shared line info's SWN bridge is updated in place. If no conference id
                // matches, the bridge's duration (its selected index) keeps its earlier value.
                ConferenceBridge bridge = (ConferenceBridge) view.store.payload;
                bridge.phone = details.address;
                // The first item equal to the conference name sets the index; for items ["A", "B"]
                // and name "B", duration becomes 1.
                for (int i = 0; i < bridge.items.size(); i++) {
                    if (TextUtils.equals(details.name, (String) bridge.items.get(i))) {
                        bridge.duration = i;
                        break;
                    }
                }
                view.externalRadio.setChecked(true);
            } else {
                ConferenceBridge bridge = (ConferenceBridge) view.store.owner;
                bridge.phone = details.address;
                // Guarantees an item at index 0 so set does not fail; for an empty list, items go
                // from [] to [""] and then to [name].
                if (bridge.items.size() == 0) {
                    bridge.items.add("");
                }
                bridge.items.set(0, details.name);
                view.swnRadio.setChecked(true);
            }
        } else {
            // With no conference, the checkbox is cleared and both number fields are disabled.
            enableBox.setChecked(false);
            view.locationField.setEnabled(false);
            view.externalField.setEnabled(false);
        }
        // Runs last, once the checkbox, radios and bridges hold their seeded values.
        view.updateEnabledState();
    }
}
