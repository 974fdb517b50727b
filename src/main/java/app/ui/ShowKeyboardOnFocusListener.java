/*
 * Focus listener that forces the soft keyboard up for the view that gains focus, using the owner's
 * context; losing focus changes nothing.
 */
package app.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardOnFocusListener implements View.OnFocusChangeListener
{
	public final GwbDetailsView owner;
	public final int mode;

	public ShowKeyboardOnFocusListener(GwbDetailsView owner, int mode)
	{
		this.mode = mode;
		this.owner = owner;
	}

	public final void onFocusChange(View view, boolean focus)
	{
		// Both branches do the same thing, so mode does not change the behaviour.
		switch (mode)
		{
			case 0:
				if (focus)
				{
					final InputMethodManager imm = (InputMethodManager) owner.context.getSystemService("input_method");
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
				break;
				
			default:
				if (focus)
				{
					final InputMethodManager imm = (InputMethodManager) owner.context.getSystemService("input_method");
					imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				}
				break;
		}
	}
}
