/*
 * A list dialog view whose mode, fixed at construction, decides what a row click does: act on a
 * contact point, open delivery or GWB statistics, return a location, or toggle a tag. It also
 * builds the pop-up dialogs for the tag and location screens and gives their buttons listeners
 * whose owner is this view. activity must be the screen class the mode expects, because each
 * branch casts it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.DeliveryStatisticsActivity;
import com.obmerex.mobile.activities.GWBStatisticsActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSTagActivity;

import java.util.Vector;

import app.data.Contact;
import app.data.ContactPoint;
import app.data.EmailContactPoint;
import app.model.ContactPointType;
import app.model.Displayable;

public final class ListDialogView extends BaseDialogView implements AdapterView.OnItemClickListener {

	public BaseActivity activity;
	public ListView list;
	public final int mode;

	public ListDialogView(Context context, int flags) {
		super(context);
		this.mode = flags;
	}

	public void showAddLocationDialog() {

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Integer division comes first, so a 1920-pixel height gives 1920/100*20 = 380, not 384,
		// and a 1080 width gives 10*80 = 800.
		layout.setMinimumHeight(display.getHeight() / 100 * 20);
		layout.setMinimumWidth(display.getWidth() / 100 * 80);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
		final EditText name = new EditText(context);
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		name.setLayoutParams(params);

		name.setSingleLine();
		name.setOnFocusChangeListener(new SoftKeyboardFocusListener(this, 0));

		layout.addView(name);

		popDialog.setView(layout);
		popDialog.setTitle("New Location");

		// Both buttons share the same EditText; mode 0 handles OK and mode 1 handles Cancel.
		popDialog.setPositiveButton("OK", new LocationDialogClickListener(this, name, 0));
		popDialog.setNegativeButton("Cancel", new LocationDialogClickListener(this, name, 1));

		popDialog.show();
	}

	public void showAddTagDialog() {

		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setMinimumHeight(display.getHeight() / 100 * 20);
		layout.setMinimumWidth(display.getWidth() / 100 * 80);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
		final EditText name = new EditText(context);
		ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(10, 10, 10, 10);
		name.setLayoutParams(params);

		name.setSingleLine();
		name.setOnFocusChangeListener(new SoftKeyboardFocusListener(this, 1));

		layout.addView(name);

		popDialog.setView(layout);
		popDialog.setTitle("New Tag");

		// InputDialogListener mode 0 adds the tag in the background, and mode 1 only dismisses the
		// dialog.
		popDialog.setPositiveButton("OK", new InputDialogListener(this, name, 0));
		popDialog.setNegativeButton("Cancel", new InputDialogListener(this, name, 1));

		popDialog.show();
	}

	public void showMessageDialog(CharSequence prompt) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		dialog.setMessage(prompt);
		dialog.setTitle(this.context.getString(R.string.app_title));
		// DialogButtonListener mode 1 calls finishWithSelection(true) and mode 2 calls it with
		// false, so activity must be an IMSTagActivity here.
		dialog.setPositiveButton("OK", new DialogButtonListener(this, 1));
		dialog.setNegativeButton("Cancel", new DialogButtonListener(this, 2));
		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView list, View view, int position, long id) {

		switch (this.mode) {
		case 0:
			ContactDetailsActivity activity = (ContactDetailsActivity) this.activity;
			// The row position indexes the contact's contactPoints directly, so the list must show them in the
			// same order.
			ContactPoint entry = (ContactPoint) activity.contact.contactPoints.elementAt(position);

			// The three type checks are independent, so an entry of any other type does nothing.
			if (entry.getType() == ContactPointType.VOICE) {
				Intent call = new Intent(Intent.ACTION_CALL);
				// The display name is used as the dialled number as it stands.
				call.setData(Uri.parse("tel:" + entry.getDisplayName()));
				activity.startActivity(call);
			}

			if (entry.getType() == ContactPointType.EMAIL) {
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				// Email points are expected to be EmailContactPoint instances.
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { ((EmailContactPoint)entry).address });
				intent.setType("vnd.android.cursor.dir/email");

				Intent mailer = Intent.createChooser(intent, "Send mail...");
				activity.startActivity(mailer);
			}

			if (entry.getType() == ContactPointType.TEXT_MESSAGE) {
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + entry.getDisplayName()));
				activity.startActivity(it);
			}

			break;
		case 1:

			DeliveryStatisticsActivity deliveryActivity = (DeliveryStatisticsActivity) this.activity;
			String messageId = deliveryActivity.messageId;

			// Here the row's adapter id, cast to int, is sent as STATUS_ID, and the position is
			// not used.
			Intent look = new Intent(deliveryActivity,
					ContactPointsStatisticsActivity.class)
					.setAction("com.obmerex.mobile.intent.action.SHOW_STATUS_CONTACT_POINTS")
					.putExtra("MESSAGE_ID", messageId).putExtra("STATUS_ID",
					(int) id);
			deliveryActivity.startActivity(look);
			break;
		case 2:

			GWBStatisticsActivity gActivity = (GWBStatisticsActivity) this.activity;
			// The row position is replaced by that response's kind, so GWB_INDEX carries the kind
			// rather than the row number.
			position = gActivity.responses[position].kind;
			messageId = gActivity.messageId;

			Intent i = new Intent(gActivity, ContactPointsStatisticsActivity.class)
					.setAction("com.obmerex.mobile.intent.action.SHOW_GWB_CONTACT_POINTS")
					.putExtra("GWB_INDEX", position)
					.putExtra("MESSAGE_ID", messageId);
			gActivity.startActivity(i);
			break;
		case 3:
			// The adapter's items must be Displayable for this cast.
			Displayable item = (Displayable) list.getItemAtPosition(position);
			IMSLocationsActivity activity2 = (IMSLocationsActivity) this.activity;
			activity2.returnSelection(item);
			break;
		default:

			IMSTagActivity activity3 = (IMSTagActivity) this.activity;
			Contact tag = (Contact) list.getItemAtPosition(position);

			// Tags match by displayName, not id: a clicked tag whose name is already selected is
			// removed, and otherwise it is added. Returning right after the remove keeps the
			// for-each from iterating over the changed Vector.
			activity3.hasChanges = true;
			for (Contact t : (Vector<Contact>) activity3.selectedTags) {
				if (tag.displayName.equals(t.displayName)) {
					activity3.selectedTags.remove(t);
					activity3.adapter.notifyDataSetChanged();
					return;
				}
			}

			activity3.selectedTags.add(tag);
			activity3.adapter.notifyDataSetChanged();
			break;
		}
	}
}
