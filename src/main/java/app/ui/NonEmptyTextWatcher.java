/*
 * Keeps an alert dialog's positive button enabled only while its input holds some non-whitespace
 * text.
 */
package app.ui;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class NonEmptyTextWatcher implements TextWatcher
{
	public final EditText input;
	public final AlertDialog dialog;

	public NonEmptyTextWatcher(AlertDialog dialog, EditText input)
	{
		this.dialog = dialog;
		this.input = input;
	}

	public final void afterTextChanged(Editable s)
	{
		// This runs after each edit, so typing only spaces disables the button. getButton returns
		// null until the dialog is shown, so edits must not reach this before show.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
				!input.getText().toString().trim().equalsIgnoreCase(""));
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
