/*
 * Gates sending a message on the user typing the word yes into a dialog. On a match, it sets the
 * current message and account in SelectionManager, opens the compose screen for that message and
 * hides the keyboard. Any other text does nothing.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.core.SelectionManager;
import app.model.ThreadInfo;

import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

public final class YesSendMessageListener implements DialogInterface.OnClickListener {

	public final SelectionView owner;
	public final EditText inputField;
	public final ThreadInfo account;

	public YesSendMessageListener(SelectionView owner, EditText inputField, ThreadInfo account) {
		this.owner = owner;
		this.inputField = inputField;
		this.account = account;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String text = inputField.getText().toString().trim();
		// Leading and trailing spaces are ignored and case does not matter, so " YES " matches.
		if (text.equalsIgnoreCase("yes")) {
			SelectGroupsActivity activity = (SelectGroupsActivity)owner.activity;
			// The current message is set before the account is, and before compose opens.
			SelectionManager.checkCurrentMessage(activity.messageId);
			SelectionManager.currentAccount = account;
			activity.startActivity(new Intent(activity, ComposeMessageActivity.class)
				.putExtra("MESSAGE_ID", activity.messageId));	
			InputMethodManager inputManager = (InputMethodManager)owner.context.getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.toggleSoftInput(1, 0);
			owner.context.getApplicationContext();
			inputManager = (InputMethodManager)owner.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromInputMethod(inputField.getWindowToken(), 3);
		}
	}
}
