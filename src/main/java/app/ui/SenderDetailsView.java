/*
 * Edits the sender's name, e-mail and phone for the current message. A button tap or an Enter key
 * press runs the same save. Save hides the keyboard and requires a non-blank name. It accepts an
 * empty e-mail or one of a valid form, then stores the sender and closes the activity.
 */
package app.ui;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.model.SenderInfo;

import app.core.SelectionManager;
import app.sync.DialogDismissListener;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.SenderDetailsActivity;

public final class SenderDetailsView extends BaseDialogView implements android.view.View.OnClickListener, android.view.View.OnKeyListener {

	public EditText nameInput;
	public EditText emailInput;
	public EditText phoneInput;
	public SenderDetailsActivity activity;
	public SenderInfo senderState;

	public SenderDetailsView(Context context) {
		super(context);
	}

	@Override
	public final void onClick(View v) {
		saveSender();
	}

	public final void saveSender() {
		((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
		String name = nameInput.getText().toString();
		String phone = phoneInput.getText().toString();
		String email = emailInput.getText().toString();
		SenderInfo holder = new SenderInfo();
		holder.name = name;
		holder.phone = phone;
		holder.email = email;
		// The locked flag comes from the existing sender state, because the form does not edit it.
		holder.locked = senderState.locked;
		String senderName = holder.name;
		// A name of only spaces counts as missing.
		if (senderName != null && !senderName.trim().equalsIgnoreCase("")) {
			// an empty e-mail is allowed, a filled one must be well formed
			if (!holder.email.trim().equalsIgnoreCase("") && !holder.email.trim()
					.matches("^[A-Za-z0-9!#$%&'*+\\/=?^_`{|}~-]+(?:\\.[A-Za-z0-9!#$%&'*+\\/=?^_`{|}~-]+)*@(?:[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?$")) {
				activity.view.showConfirm(activity.getResources().getString(R.string.wrong_email_format), new DialogDismissListener(1));
			} else {
				// The current message is checked before the shared sender is replaced.
				SelectionManager.checkCurrentMessage(activity.messageId);
				SelectionManager.sender = holder;
				activity.finish();
			}
		} else {
			activity.view.showMessage(activity.getResources().getString(R.string.sender_name_required));
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of Enter saves, so one press does not save twice. Returning true
		// stops the key from reaching the field.
		if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			saveSender();
			return true;
		}
		return false;
	}
}
