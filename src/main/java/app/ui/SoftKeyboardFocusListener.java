/*
 * Toggles the soft keyboard when a watched view gains focus, reaching the InputMethodManager
 * through the host's context; losing focus does nothing. kind only chooses which subclass host is
 * cast to. All three branches make the same toggle call.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SoftKeyboardFocusListener implements View.OnFocusChangeListener {
    public final BaseDialogView host;
   
    public final int kind;
    
    public SoftKeyboardFocusListener( BaseDialogView host, int kind) {
        super();
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (kind) {
        case 0:
            if (hasFocus) {
                // For kinds 0 and 1, host must be a ListDialogView. For any other kind it must be
                // a SelectionView. Otherwise the cast throws ClassCastException.
                final InputMethodManager m=(InputMethodManager) ((ListDialogView)host).context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so a focus gain while the keyboard is
                // already up can hide it.
                m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            return;
        case 1:
            if (hasFocus) {
                final InputMethodManager s=(InputMethodManager)((ListDialogView)host).context.getSystemService(Context.INPUT_METHOD_SERVICE);
                s.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            return;
        default:
            if (hasFocus) {
                final InputMethodManager o=(InputMethodManager) ((SelectionView)host).context.getSystemService(Context.INPUT_METHOD_SERVICE);
                o.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
            return;
        }
    }
}
