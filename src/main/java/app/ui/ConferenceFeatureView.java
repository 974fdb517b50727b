/*
 * Lets the user turn a session's conference bridge on or off and fill it from one of two
 * ConferenceBridge records held by store: store.owner, edited through the free-text field, and
 * store.payload, whose items fill a spinner. Radio changes load a record into the shared fields,
 * and every checked or text change reruns updateEnabledState to decide whether submit can be
 * pressed. On submit, the form is copied into a new ContactDetails on selection.binder, passed to
 * presenter.setGroupSession, and the activity finishes. The public fields must be wired before any
 * listener fires.
 */
package app.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.ConferenceFeatureActivity;

import app.core.AppHelper;
import app.data.ConferenceBridge;
import app.messaging.MessageService;
import app.model.ContactDetails;
import app.model.Session;

public final class ConferenceFeatureView extends BaseDialogView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, TextWatcher {

	/**
	 * Session whose binder is replaced when the form is submitted.
	 */
	public Session selection;
	/**
	 * Holds the two records; owner and payload are both cast to ConferenceBridge wherever they are
	 * read.
	 */
	public AppHelper store;
	public RadioButton swnRadio;
	public RadioButton externalRadio;
	public CheckBox enableCheckBox;
	public CheckBox bridgeCheckBox;
	public ConferenceFeatureActivity activity;
	public EditText locationField;
	public EditText externalField;
	public Spinner swnSpinner;
	public Button submitButton;
	public CheckBox optionCheckBox;

	public ConferenceFeatureView(Context context) {
		super(context);
	}

	/**
	 * Copies the form back into one record. true writes store.payload and stores the spinner index
	 * in duration. false writes store.owner and replaces items[0], so that record must already
	 * hold at least one item. The phone and both check boxes are written in either case.
	 */
	public void saveForm(boolean radio) {

		ConferenceBridge f;
		if (radio) {
			f = (ConferenceBridge) this.store.payload;
			// The spinner position is kept as the duration, and onCheckedChanged restores it only
			// when it falls inside the item range.
			f.duration = this.swnSpinner.getSelectedItemPosition();
		} else {
			f = (ConferenceBridge) this.store.owner;
			f.items.set(0, this.externalField.getText().toString());
		}

		f.phone = this.locationField.getText().toString();
		f.active = this.optionCheckBox.isChecked();
		f.loaded = this.bridgeCheckBox.isChecked();
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		this.updateEnabledState();
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * The submit button is enabled when the enable box is unchecked, or when the checked radio's
	 * text fields are filled: swnRadio needs both the location and external fields, and
	 * externalRadio needs the location field. Example: enabled, swnRadio checked, location "x",
	 * external "" gives hasGroup false, so submit is disabled.
	 */
	public void updateEnabledState() {

		boolean hasLocation = true;
		boolean hasGroup = true;
		boolean hasExternal = true;
		boolean isEnabled = this.enableCheckBox.isChecked();
		this.locationField.setEnabled(isEnabled);

		isEnabled = this.enableCheckBox.isChecked();
		this.externalField.setEnabled(isEnabled);

		isEnabled = this.enableCheckBox.isChecked();
		this.swnSpinner.setEnabled(isEnabled);

		if (this.enableCheckBox.isChecked() && this.swnRadio.isChecked()) {
			hasLocation = !TextUtils.equals(this.locationField.getText(), "");
			hasGroup = !TextUtils.equals(this.externalField.getText(), "");
		}

		if (this.enableCheckBox.isChecked() && this.externalRadio.isChecked()) {
			hasExternal = !TextUtils.equals(this.locationField.getText(), "");
		}

		this.submitButton.setEnabled(!this.enableCheckBox.isChecked() || hasLocation && hasGroup && hasExternal);
		this.externalRadio.setEnabled(this.enableCheckBox.isChecked());
		this.swnRadio.setEnabled(this.enableCheckBox.isChecked());
		this.bridgeCheckBox.setEnabled(this.enableCheckBox.isChecked());
		this.optionCheckBox.setEnabled(this.enableCheckBox.isChecked());

		// With either record missing there is nothing to switch between, so the mode radios are
		// hidden.
		if ((ConferenceBridge) this.store.owner == null ||
			(ConferenceBridge) this.store.payload == null) {
			findViewById(R.id.radio_group).setVisibility(View.GONE);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean filter) {

		if (arg0.getId() == R.id.swn_radio || arg0.getId() == R.id.external_radio) {

			// Only the turn-on event of a radio reloads the fields, and the turn-off event of the
			// other radio is ignored here.
			if (filter) {

				String title;
				ConferenceBridge f = null;
				Spinner Spinner = this.swnSpinner;
				EditText secField = this.externalField;

				if (arg0.getId() == R.id.swn_radio) {

					if (this.swnRadio.isChecked())
						this.saveForm(false);

					this.swnRadio.setChecked(false);
					f = (ConferenceBridge) this.store.payload;
					Spinner.setVisibility(View.VISIBLE);
					secField.setVisibility(View.GONE);

					// initialize the Spinner bank
					String[] entries = new String[f.items.size()];
					for (int i = 0; i < f.items.size(); i++) {
						entries[i] = (String) f.items.elementAt(i);
					}

					ArrayAdapter<String> adapter = new ArrayAdapter(
							this.context, android.R.layout.simple_spinner_item,
							entries);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					Spinner.setAdapter(adapter);
					// A duration outside 0 to length-1 leaves the spinner on the adapter's default
					// first entry.
					if (f.duration >= 0 && f.duration < entries.length)
						Spinner.setSelection((int) f.duration);
				}

				if (arg0.getId() == R.id.external_radio) {

					if (this.externalRadio.isChecked())
						this.saveForm(true);

					this.externalRadio.setChecked(false);

					f = (ConferenceBridge) this.store.owner;
					Spinner.setVisibility(View.GONE);
					secField.setVisibility(View.VISIBLE);

					// An empty record gets one blank item, so that elementAt(0) below and
					// saveForm's set(0) always have a slot.
					if (f.items.size() == 0)
						f.items.add("");

					secField.setText((String) f.items.elementAt(0));
				}

				// init the common fields
				title = f.phone;
				// A null phone clears the location field instead of leaving the previous record's
				// text.
				if (title != null)
					this.locationField.setText(title);
				else
					this.locationField.setText("");

				boolean options = f.active;
				this.optionCheckBox.setChecked(options);

				options = f.loaded;
				this.bridgeCheckBox.setChecked(options);
			}
		}

		// Checking the bridge box with no mode chosen selects externalRadio, whose record is
		// store.payload, or swnRadio when there is none, so a record is always in play.
		if (arg0.getId() == R.id.bridge_checkbox && filter)
			if (!this.swnRadio.isChecked() && !this.externalRadio.isChecked())
				(this.store.payload != null ? this.externalRadio : this.swnRadio).setChecked(true);

		// This runs for every checked change, including the option and bridge boxes, so the
		// enabled state always follows the latest toggle.
		this.updateEnabledState();
	}

	@Override
	public void onClick(View arg0)
	{
		// The state is read through the activity's conferenceView rather than through this.
		ConferenceFeatureActivity activity = this.activity;
		MessageService presenter = activity.presenter;
		Session selection = SWNApplication.session;
		String mid = activity.messageId;
		ConferenceFeatureView view = activity.conferenceView;

		ContactDetails mapping = null;

		// With the enable box unchecked, mapping stays null and the session's binder is cleared.
		if (view.enableCheckBox.isChecked())
		{
			ConferenceBridge rec = null;
			if (view.swnRadio.isChecked())
			{
				view.saveForm(false);
				mapping = new ContactDetails();
				rec = (ConferenceBridge) view.store.owner;
				mapping.address = rec.phone;
				mapping.name = (String) rec.items.get(0);
				mapping.verified = false;
			}

			// If both radios read checked, this branch runs second and its mapping replaces the
			// first.
			if (view.externalRadio.isChecked())
			{
				view.saveForm(true);
				mapping = new ContactDetails();
				rec = (ConferenceBridge) view.store.payload;
				mapping.address = rec.phone;
				// The name is the payload item at the spinner's current position.
				mapping.name = (String) rec.items.get(view.swnSpinner.getSelectedItemPosition() );
				mapping.verified = true;
			}

			// rec and mapping come from whichever branch ran last.
			mapping.favorite = rec.active;
			mapping.blocked = rec.loaded;
		}

		Session selectedConnection = view.selection;
		selectedConnection.binder = mapping;
		presenter.setGroupSession(selection, mid, selectedConnection );
		activity.finish();
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
