/*
 * Handles the OK and Cancel buttons of the new-tag dialog that ListDialogView builds. Mode 0 turns
 * the trimmed text into a Contact with a new id, shows progress, and starts an ActivityTask with
 * code 7 on a background thread; any other mode dismisses the dialog. Both paths hide the soft
 * keyboard twice, first by toggling it and then through the input's window token.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.IMSTagActivity;

import app.data.Contact;
import app.sync.ActivityTask;
import executor.BackgroundExecutor;
import app.state.AppState;

public final class InputDialogListener implements DialogInterface.OnClickListener {

	public final EditText input;
	public final ListDialogView owner;
	public final int mode;

	public InputDialogListener(ListDialogView owner, EditText name, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.input = name;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (this.mode) {
		case 0:
			final EditText name = this.input;
			String tagName = name.getText().toString().trim();
			ListDialogView owner = this.owner;

			IMSTagActivity activity = (IMSTagActivity) owner.activity;
			Contact tag = new Contact();
			tag.id = AppState.newId();
			tag.displayName = tagName;

			// Progress is shown before the thread starts, so it is already visible while the task
			// runs.
			activity.view.showProgress(activity.getText(R.string.adding_tag));
			BackgroundExecutor.newThread(new ActivityTask(activity, tag,
					7)).start();

			InputMethodManager manager = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

			Context context = owner.context;
			context.getApplicationContext();
			((InputMethodManager) context.getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(name.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		// Used for the Cancel button (mode 1), which only hides the keyboard and dismisses the
		// dialog.
		default:
			// hide the keyboard if user cancel the dialog
			InputMethodManager manager1 = (InputMethodManager) this.owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager1.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

			Context context1 = this.owner.context;
			context1.getApplicationContext();
			((InputMethodManager) context1.getApplicationContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(input.getWindowToken(),
							InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
			dialog.dismiss();
			break;
		}
	}
}
