/*
 * Runs a search panel for events, incidents and tasks. The tags button opens the tag chooser, and
 * the search button checks the filter text and type boxes, then starts the IMS console action with
 * them as extras and finishes the activity. showTags shows the chosen tags as a comma-separated
 * line. The text and checked-change callbacks do nothing.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.IMSSearchActivity;
import com.obmerex.mobile.activities.IMSTagActivity;

import java.util.Vector;

import app.data.Contact;

public final class ImsSearchView extends BaseDialogView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TextWatcher {

	public EditText filterField;
	public IMSSearchActivity activity;
	public CheckBox eventCheckBox;
	public CheckBox incidentCheckBox;
	public CheckBox taskCheckBox;

	public ImsSearchView(Context context) {
		super(context);
	}

	/**
	 * Initializes the search panel with the already selected tags.
	 */
	public void showTags(Vector<Contact> tags) {
		TextView tagsView = (TextView) findViewById(R.id.tags);
		String tagString = this.context.getText(R.string.choose).toString();

		// A null or empty list keeps the choose prompt. Otherwise the names are joined with ", ",
		// so tags A and B show as "A, B".
		if (tags != null && tags.size() > 0) {
			tagString = "";
			for (int i = 0; i < tags.size(); i++)
				tagString += (tagString.equals("") ? tags.get(i).displayName : ", " + tags.get(i).displayName);
		}

		tagsView.setText(tagString);
	}

	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	@Override
	public void onClick(View view) {

		// choose tags
		if (view.getId() == R.id.tags_button) {
			IMSSearchActivity activity = this.activity;
			Intent intent = IMSTagActivity.createIntent(activity, "", activity.tags);
			// The chooser starts from the activity's current tags and is launched with request
			// code 1.
			activity.startActivityForResult(intent, 1);
		}

		// search
		if (view.getId() == R.id.search_button) {

			// The type names are concatenated with no separator, so checking event and task gives
			// "MobileEventMobileTask".
			String searchTypes = "";

			// set filter type
			if (this.eventCheckBox.isChecked())
				searchTypes += "MobileEvent";

			if (this.incidentCheckBox.isChecked())
				searchTypes = searchTypes.concat("MobileIncident");

			if (this.taskCheckBox.isChecked())
				searchTypes += "MobileTask";

			IMSSearchActivity activity = this.activity;
			String filter = this.filterField.getText().toString();
			Vector<Contact> list = activity.tags;

			// A filter of only spaces is rejected, but the untrimmed text is what goes into the
			// FILTER extra.
			if (TextUtils.isEmpty(filter.trim())) {
				activity.view.showMessage(activity.getString(R.string.empty_filter_message));
				return;
			}

			// At least one type box must be checked, or the search stops with a message.
			if (TextUtils.isEmpty(searchTypes.trim())) {
				activity.view.showMessage(activity.getString(R.string.select_type_message));
				return;
			}

			Intent intent = new Intent("com.obmerex.mobile.intent.action.IMS_CONSOLE");
			intent.putExtra("FILTER", filter);
			intent.putExtra("SEARCH_TYPES", searchTypes);

			// When activity.tags is null, no tag extras are sent. Otherwise TAG_IDS and TAG_NAMES
			// are parallel arrays where the same index is the same tag.
			if (list != null) {
				String[] tagIds = new String[list.size()];
				String[] tagNames = new String[list.size()];

				for (int i = 0; i < list.size(); i++) {
					tagIds[i] = (list.get(i)).id;
					tagNames[i] = (list.get(i)).displayName;
				}

				intent.putExtra("TAG_IDS", tagIds);
				intent.putExtra("TAG_NAMES", tagNames);
			}

			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
