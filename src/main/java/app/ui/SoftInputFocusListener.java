/*
 * Brings up the soft keyboard for a response name input when that input gains focus. It gets the
 * input method service through the owning GwbDetailsView's context.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class SoftInputFocusListener implements View.OnFocusChangeListener {

    public final GwbDetailsView owner;
    public final EditText responseInput;
    
    public SoftInputFocusListener(GwbDetailsView view, EditText nameInput) {
        owner = view;
        responseInput = nameInput;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing, so the keyboard is not hidden here.
        if (hasFocus) {
            InputMethodManager inputMethodManager = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(1, 0);
            inputMethodManager.showSoftInput(responseInput, 0);
        }
    }
}
