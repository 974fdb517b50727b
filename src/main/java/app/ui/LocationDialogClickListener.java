/*
 * Handles a dialog button for a ListDialogView, chosen by kind. Kind 0 takes the trimmed input as
 * a new location name and shows a progress dialog on the owner's IMSLocationsActivity. It then
 * adds the location through ActivityTask on a background thread. Any other kind dismisses the
 * dialog. Both paths toggle the soft keyboard and then hide it from the input's window.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.IMSLocationsActivity;

import app.data.Creator;
import app.sync.ActivityTask;
import executor.BackgroundExecutor;
import app.state.AppState;

public final class LocationDialogClickListener implements DialogInterface.OnClickListener {

    public final ListDialogView owner;
    
    public final int kind;
    
    public final EditText input;
    
    public LocationDialogClickListener(ListDialogView owner, EditText input, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every kind other than 0 falls into the default branch; only that branch calls dismiss.
        switch (kind) {
        default: {
            final BaseDialogView d = owner;
            final InputMethodManager m = (InputMethodManager) d.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            final EditText e = input;
            d.context.getApplicationContext();
            InputMethodManager im = (InputMethodManager) d.context
                    .getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(e.getWindowToken(), 3);
            dialog.dismiss();
        }
            break;
        case 0:
            final EditText e = input;

            // Whitespace-only input yields an empty name, which is not rejected here.
            String name = e.getText().toString().trim();
            // owner.activity must be an IMSLocationsActivity or the cast throws.
            final IMSLocationsActivity activity = (IMSLocationsActivity) owner.activity;
            activity.getClass();
            final Creator loc = new Creator();
            // Each added location gets a fresh id from AppState.newId.
            loc.id = AppState.newId();
            loc.displayName = name;
            activity.view.showProgress(activity.getText(R.string.adding_location));
            // ActivityTask kind 4 carries the activity and the new location to the background
            // thread.
            BackgroundExecutor.newThread(new ActivityTask(activity,loc,4)).start();
            final ListDialogView d = owner;
            final InputMethodManager m = (InputMethodManager) d.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            d.context.getApplicationContext();
            InputMethodManager v = (InputMethodManager) d.context
                    .getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            v.hideSoftInputFromWindow(e.getWindowToken(), 3);
            break;
        }
    }
}
