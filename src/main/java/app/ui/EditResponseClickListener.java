/*
 * Confirms an edit to one response name in a GwbDetailsView's list. It hides the keyboard and
 * rejects a name already used by another row. Otherwise it puts a new Attachment in place of the
 * old one and rebuilds the list and buttons.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import app.model.Attachment;
import app.sync.ActivityListAdapter;

public final class EditResponseClickListener implements DialogInterface.OnClickListener {

    public final GwbDetailsView owner;

    public final EditText responseInput;

    public final int position;

    public EditResponseClickListener(GwbDetailsView view, EditText nameInput, int pos) {
        owner = view;
        responseInput = nameInput;
        position = pos;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The text is trimmed, so the stored name carries no leading or trailing spaces.
        String name = responseInput.getText().toString().trim() ;
        InputMethodManager inputMethodManager = (InputMethodManager) owner.context.getSystemService(Context.INPUT_METHOD_SERVICE); 
        inputMethodManager.toggleSoftInput(1, 0);
        inputMethodManager = (InputMethodManager) owner.context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(responseInput.getWindowToken(), 3);
        // Names are compared ignoring case, and the row being edited is skipped. With rows "Yes"
        // and "No", renaming row 1 to "yes " is rejected because it matches row 0. Renaming row 0
        // to "YES" passes.
        for (int i = 0; i < owner.responses.size(); i++) {
            if (name.trim().equalsIgnoreCase(((Attachment) owner.responses.get(i)).name) && (i != position)) {
                owner.showMessage("This response is already exists");
                return;
            }
        }

        Attachment oldResponse = (Attachment) owner.responses.get(position);
        // The replacement keeps the old kind, with 0 as its number and the new name.
        Attachment newResponse = new Attachment(oldResponse.kind, 0L, name);
        // Removing and then inserting at the same position keeps the row's place in the list.
        owner.responses.remove(position);
        owner.responses.add(position, newResponse);
        // A fresh adapter is set rather than a data change being signalled, so the list redraws
        // from responses.
        owner.adapter = new ActivityListAdapter(owner, 7);
        owner.listView.setAdapter(owner.adapter); 
        owner.updateButtons();
    }
}
