/*
 * Chooses which devices a message goes to. Four radio buttons act as one group and set the
 * selection's three flags. The custom choice shows a list whose taps toggle positions in the
 * activity's selectedDevices. Done copies the choice into the Session, including the picked items
 * when custom is on, stores it for the current message and closes.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import app.model.QueryState;
import app.model.Session;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.SpecifyDevicesActivity;

import java.util.Vector;

public final class SpecifyDevicesView extends BaseDialogView implements android.widget.CompoundButton.OnCheckedChangeListener, android.widget.AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	public RadioButton allRadio;

	public RadioButton textRadio;

	public RadioButton voiceRadio;

	public RadioButton customRadio;

	public ListView groupList;

	public SpecifyDevicesActivity activity;

	public QueryState selection;

	public Button doneButton;

	public Session state;

	public SpecifyDevicesView(Context context) {
		super(context);
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		// Unchecking the other buttons calls back here with checked false, and that case is
		// ignored, so the calls do not recurse.
		if (checked) {
			// All three flags are cleared first, and each branch then sets its own. All sets
			// active and dirty, text sets only active, voice sets only dirty, and custom sets only
			// loading.
			selection.active = false;
			selection.dirty = false;
			selection.loading = false;
			int buttonId = button.getId();
			if (buttonId == R.id.all_radio) {
				textRadio.setChecked(false);
				voiceRadio.setChecked(false);
				customRadio.setChecked(false);
				// The list is made invisible but keeps its space, and only custom makes it
				// visible.
				groupList.setVisibility(4);
				selection.active = true;
				selection.dirty = true;
				activity.updateDoneButton(false);
			} else
			if (buttonId == R.id.text_radio) {
				allRadio.setChecked(false);
				voiceRadio.setChecked(false);
				customRadio.setChecked(false);
				groupList.setVisibility(4);
				selection.active = true;
				activity.updateDoneButton(false);
			} else
			if (buttonId == R.id.voice_radio) {
				allRadio.setChecked(false);
				textRadio.setChecked(false);
				customRadio.setChecked(false);
				groupList.setVisibility(4);
				selection.dirty = true;
				activity.updateDoneButton(false);
			} else
			if (buttonId == R.id.custom_radio) {
				allRadio.setChecked(false);
				textRadio.setChecked(false);
				voiceRadio.setChecked(false);
				groupList.setVisibility(0);
				selection.loading = true;
				activity.updateDoneButton(true);
			}
		}
	}

	@Override
	public final void onClick(View v) {
		state.intent = selection;
		Vector primary;
		Vector secondary;
		// The loading flag marks custom mode, and only then are picked items gathered. Otherwise
		// both lists are null.
		if (((QueryState) state.intent).loading) {
			primary = new Vector();
			secondary = new Vector();
			// positions past the end of the first list continue into the second list
			for (int i = 0; i < activity.selectedDevices.size(); i++) {
				if (((Integer) activity.selectedDevices.get(i)).intValue() < activity.devicesModel.messages.size()) {
					primary.add(activity.devicesModel.messages.get(((Integer) activity.selectedDevices.get(i)).intValue()));
				} else {
					// With 3 messages, position 1 picks messages[1] and position 4 picks
					// participants[4 - 3], which is participants[1].
					secondary.add(activity.devicesModel.participants.get(((Integer) activity.selectedDevices.get(i)).intValue() - activity.devicesModel.messages.size()));
				}
			}
		} else {
			primary = null;
			secondary = null;
		}
		QueryState query = (QueryState) state.intent;
		// Participants go to results and messages go to errors.
		query.results = secondary;
		query.errors = primary;
		activity.deviceRepository.setGroupSession(SWNApplication.session, activity.messageId, state);
		activity.finish();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// The position is boxed, so it matches the Integer values stored by add, and a second tap
		// removes the position.
		if (activity.selectedDevices.contains(position)) {
			activity.selectedDevices.removeElement(position);
		} else {
			activity.selectedDevices.add(Integer.valueOf(position));
		}
		// Done is enabled only while at least one device is picked.
		activity.view.doneButton.setEnabled(activity.selectedDevices.size() != 0);
		activity.deviceAdapter.notifyDataSetChanged();
	}
}
