/*
 * Makes four toggle buttons act as a one-of-four status filter over a paged contact point list.
 * Checking a button unchecks the other three and makes itself unclickable, so it cannot be turned
 * off directly. It then sets the activity's recipientFilter and reloads from page 1. A click on a
 * row at or past the end of the activity's items loads the next page.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;

import java.util.Vector;

import app.model.DeliveryStatus;

public final class StatusFilterView extends BaseDialogView implements
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {

	public ContactPointsStatisticsActivity activity;
	public ListView statusList;
	public ToggleButton allButton;
	public ToggleButton deliveredButton;
	public ToggleButton pendingButton;
	public ToggleButton failedButton;

	public StatusFilterView(Context context) {
		super(context);
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {

		ContactPointsStatisticsActivity activity = this.activity;
		ToggleButton failedButton = this.failedButton;
		ToggleButton pendingButton = this.pendingButton;
		ToggleButton deliveredButton = this.deliveredButton;
		ToggleButton allButton = this.allButton;

		if (button.getId() == R.id.all_button) {

			if (isChecked) {
				allButton.setClickable(false);
				// These setChecked(false) calls re-enter this listener with isChecked false, which does
				// nothing.
				deliveredButton.setChecked(false);
				pendingButton.setChecked(false);
				failedButton.setChecked(false);

				deliveredButton.setClickable(true);
				pendingButton.setClickable(true);
				failedButton.setClickable(true);

				// Null is what the all button stores, while each other button stores a one-element
				// Vector with its status.
				activity.recipientFilter = null;
				// Reloads from the first page under the new filter.
				activity.loadPage(activity.page = 1, false);
			}

		} else if (button.getId() == R.id.delivered_button) {

			// Same pattern as the all button; the DELIVERED, PENDING and FAILED branches differ
			// only in which status goes into the filter.
			if (isChecked) {
				deliveredButton.setClickable(false);
				allButton.setChecked(false);
				pendingButton.setChecked(false);
				failedButton.setChecked(false);

				allButton.setClickable(true);
				pendingButton.setClickable(true);
				failedButton.setClickable(true);

				activity.recipientFilter = new Vector<>();
				activity.recipientFilter.add(DeliveryStatus.DELIVERED);
				activity.loadPage(activity.page = 1, false);
			}

		} else if (button.getId() == R.id.pending_button) {

			if (isChecked) {
				pendingButton.setClickable(false);
				allButton.setChecked(false);
				deliveredButton.setChecked(false);
				failedButton.setChecked(false);

				allButton.setClickable(true);
				deliveredButton.setClickable(true);
				failedButton.setClickable(true);

				activity.recipientFilter = new Vector<>();
				activity.recipientFilter.add(DeliveryStatus.PENDING);
				activity.loadPage(activity.page = 1, false);
			}

		} else if (button.getId() == R.id.failed_button) {

			if (isChecked) {
				failedButton.setClickable(false);
				allButton.setChecked(false);
				pendingButton.setChecked(false);
				deliveredButton.setChecked(false);

				allButton.setClickable(true);
				deliveredButton.setClickable(true);
				pendingButton.setClickable(true);

				activity.recipientFilter = new Vector<>();
				activity.recipientFilter.add(DeliveryStatus.FAILED);
				activity.loadPage(activity.page = 1, false);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ContactPointsStatisticsActivity activity = this.activity;
		// Only a row past the loaded items triggers paging. With 20 items, a click on row 20 loads
		// page+1; the pre-increment leaves page advanced, and rows 0 to 19 do nothing here.
		if (position >= activity.items.size())
			activity.loadPage(++activity.page, false);
	}
}
