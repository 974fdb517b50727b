/*
 * Handles a button of the response input dialog for a GwbDetailsView. Mode 0 adds the typed text
 * as a new response unless one with the same name exists, then rebuilds the owner's list adapter
 * and updates its buttons. Every other mode hides the keyboard and cancels the dialog.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.model.Attachment;
import app.sync.ActivityListAdapter;

public final class ResponseDialogListener implements DialogInterface.OnClickListener
{
	public final GwbDetailsView owner;
	public final EditText input;
	public final int mode;

	public ResponseDialogListener(GwbDetailsView owner, EditText input, int mode)
	{
		this.mode = mode;

		this.owner = owner;
		this.input = input;
	}

	public final void onClick(DialogInterface dialog, int position)
	{
		switch (mode)
		{
			case 0:
			{
				EditText input = this.input;
				String value = input.getText().toString().trim();

				GwbDetailsView owner = this.owner;
				// The keyboard is hidden twice: first by toggling it, then from the input's window
				// with flag 3, which combines HIDE_IMPLICIT_ONLY and HIDE_NOT_ALWAYS.
				InputMethodManager imm = (InputMethodManager) owner.context.getSystemService("input_method");
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

				owner.context.getApplicationContext();
				imm = (InputMethodManager) owner.context.getApplicationContext().getSystemService(
						"input_method");
				imm.hideSoftInputFromWindow(input.getWindowToken(), 3);

				// The name check trims and ignores case. With a response named Yes, typing " yes "
				// shows the message and adds nothing.
				for (Object response : owner.responses)
				{
					if (value.trim().equalsIgnoreCase(((Attachment) response).name))
					{
						owner.showMessage("This response is already exists");

						return;
					}
				}

				// The new id is the last response's id plus one (1 for the first), so it stays unique
				// after a removal.
				int id = owner.responses.isEmpty() ? 1 : ((Attachment) owner.responses.lastElement()).kind + 1;
				// For example, if the last response has kind 5, the new one is built with 6,
				// passing 0 for its long field and the trimmed text as its name.
				owner.responses.add(new Attachment(id, 0L, value.trim()));

				// A new adapter is built and set so that the list shows the added entry.
				owner.adapter = new ActivityListAdapter(owner, 7);
				owner.listView.setAdapter(owner.adapter);

				owner.updateButtons();

			}
				break;

			case 1:
			{
				BaseDialogView owner = this.owner;
				InputMethodManager imm = (InputMethodManager) owner.context.getSystemService("input_method");
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

				owner.context.getApplicationContext();
				imm = (InputMethodManager) owner.context.getApplicationContext().getSystemService(
						"input_method");
				imm.hideSoftInputFromWindow(this.input.getWindowToken(), 3);

				dialog.cancel();
			}
				break;

			default:
			{
				BaseDialogView owner = this.owner;
				InputMethodManager imm = (InputMethodManager) owner.context.getSystemService("input_method");
				imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);

				owner.context.getApplicationContext();
				imm = (InputMethodManager) owner.context.getApplicationContext().getSystemService(
						"input_method");
				imm.hideSoftInputFromWindow(this.input.getWindowToken(), 3);

				dialog.cancel();
			}
				break;
		}
	}
}
