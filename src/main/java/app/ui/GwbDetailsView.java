/*
 * Edits the custom answer choices of a group message. A check box turns custom answers on or off.
 * An add button and row taps open name dialogs, and another button stores the result through the
 * activity's repository and closes. The responses Vector, the adapter field and the Session's
 * handle are shared with the response listeners. Those listeners change responses, rebuild the
 * adapter and call updateButtons.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.model.Attachment;
import app.model.Session;
import app.sync.ActivityListAdapter;
import app.sync.DialogDismissListener;

import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.GWBDetailsActivity;

import java.util.Vector;

public final class GwbDetailsView extends BaseDialogView implements OnIndexChangedListener, View.OnClickListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

	public CheckBox customCheckBox;

	public Button saveButton;

	public Button addButton;

	public ListView listView;

	public ActivityListAdapter adapter;

	public Vector responses;

	public GWBDetailsActivity activity;

	public Session state;

	/**
	 * Upper bound on the list rows. Adding stays possible only while the adapter's count is below
	 * it.
	 */
	public long maxResponses;

	public GwbDetailsView(Context context) {
		super(context);
	}

	@Override
	public final void onIndexChanged(int index) {
	}

	public final void updateButtons() {
		// With maxResponses 5, four rows keep add on and a fifth turns it off. If the box is
		// unchecked, add is off whatever the count.
		boolean addEnabled = customCheckBox.isChecked() && (adapter.getCount() < maxResponses);
		addButton.setEnabled(addEnabled);
		boolean saveEnabled = (adapter.getCount() >= 0) || !customCheckBox.isChecked();
		saveButton.setEnabled(saveEnabled);
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (customCheckBox.isChecked()) {
			state.handle = new Vector();
			adapter = new ActivityListAdapter(this, 7);
			listView.setAdapter(adapter);
		} else {
			state.handle = null;
			// A new adapter is still made while the list shows nothing, so updateButtons always
			// has an adapter to count.
			adapter = new ActivityListAdapter(this, 7);
			listView.setAdapter((ListAdapter)null);
		}
		updateButtons();
	}

	@Override
	public final void onClick(View v) {
		if (v == addButton) {
			Display dis = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			LinearLayout containingView = new LinearLayout(context);
			LinearLayout.LayoutParams containingViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			containingView.setLayoutParams(containingViewLP);
			// Integer division runs before the multiply. A 1280-pixel height gives 1280 / 100 =
			// 12, then 12 * 20 = 240, and a 1279 height also gives 240.
			containingView.setMinimumHeight((int)dis.getHeight() / 100 * 20);
			containingView.setMinimumWidth((int)dis.getWidth() / 100 * 80);
			containingView.setGravity(Gravity.CENTER_VERTICAL);
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			EditText nameInput = new EditText(context);
			// Caps a typed name at 100 characters.
			nameInput.setFilters((new InputFilter[] {
				new android.text.InputFilter.LengthFilter(100)
			}));
			android.view.ViewGroup.LayoutParams layoutShape = new android.view.ViewGroup.LayoutParams(-1, -2);
			nameInput.setLayoutParams(layoutShape);
			containingView.setPadding(10, 10, 10, 10);
			nameInput.setHint("Response");
			nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
			containingView.addView(nameInput);
			builder.setView(containingView);
			builder.setNegativeButton("Cancel", new DialogDismissListener(3));
			AlertDialog dialog = builder.create();
			// Both buttons are set on the built dialog and replace the negative button given to
			// the builder. The OK listener gets 0 and Cancel gets 1.
			dialog.setButton(-1, "Ok", new ResponseDialogListener(this, nameInput, 0));
			dialog.setButton(-2, "Cancel", new ResponseDialogListener(this, nameInput, 1));
			nameInput.addTextChangedListener(new NonEmptyTextWatcher(dialog, nameInput));
			ShowKeyboardOnFocusListener keyboardListener = new ShowKeyboardOnFocusListener(this, 0);
			nameInput.setOnFocusChangeListener(keyboardListener);
			dialog.show();
			// getButton is only reliable once the dialog is shown, so OK is disabled after show.
			// OK starts off because the new input is empty.
			dialog.getButton(-1).setEnabled(false);
		} else {
			// Any view other than addButton acts as save. Responses are kept only when the list
			// has rows and custom is checked, and otherwise the handle is cleared. The state is
			// then stored for the current session and message before the screen closes.
			GwbDetailsView view = activity.detailsScreen;
			if (view.listView.getCount() != 0 && view.customCheckBox.isChecked()) {
				view.state.handle = view.responses;
			} else {
				view.state.handle = null;
			}
			activity.repository.setGroupSession(SWNApplication.session, activity.messageId, view.state);
			activity.finish();
		}
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Attachment attachment = (Attachment)responses.get(position);
		Display dis = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		LinearLayout containingView = new LinearLayout(context);
		LinearLayout.LayoutParams containingViewLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		containingView.setLayoutParams(containingViewLP);
		containingView.setMinimumHeight((int)dis.getHeight() / 100 * 20);
		containingView.setMinimumWidth((int)dis.getWidth() / 100 * 80);
		containingView.setGravity(Gravity.CENTER_VERTICAL);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		EditText nameInput = new EditText(context);
		nameInput.setFilters((new InputFilter[] {
			new android.text.InputFilter.LengthFilter(100)
		}));
		android.view.ViewGroup.LayoutParams layoutShape = new android.view.ViewGroup.LayoutParams(-1, -2);
		nameInput.setLayoutParams(layoutShape);
		// The dialog opens filled with the tapped row's name, so a plain OK keeps it.
		nameInput.setText(attachment.name);
		containingView.setPadding(10, 10, 10, 10);
		nameInput.setHint("Response");
		nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
		containingView.addView(nameInput);
		builder.setView(containingView);
		AlertDialog dialog = builder.create();
		// The OK button edits in place at this row's position instead of adding a row.
		dialog.setButton(-1, "Ok", new EditResponseClickListener(this, nameInput, position));
		dialog.setButton(-2, "Cancel", new ResponseDialogListener(this, nameInput, 2));
		nameInput.addTextChangedListener(new NonEmptyTextWatcher(dialog, nameInput));
		ShowKeyboardOnFocusListener keyboardListener = new ShowKeyboardOnFocusListener(this, 1);
		nameInput.setOnFocusChangeListener(keyboardListener);
		nameInput.setOnFocusChangeListener(new SoftInputFocusListener(this, nameInput));
		dialog.show();
		// OK starts enabled only if the prefilled name is not blank.
		dialog.getButton(-1).setEnabled(!nameInput.getText().toString().trim().equalsIgnoreCase(""));
	}
}
