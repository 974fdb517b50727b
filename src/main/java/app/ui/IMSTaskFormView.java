/*
 * Shows and edits the IMS task Group of the activity's message. bindTask copies the Group into the
 * checkbox, priority, colour, location, tag and incident views. Clicks open sub-pages for results
 * with request codes 1 to 3, or a priority chooser. done applies the checkbox to activity.task and
 * stores the task as the context of the message's Session in the data store. It creates a message
 * id when there is none, then finishes the activity.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import app.data.Account;
import app.data.Group;
import app.model.Session;
import app.sync.DialogActionListener;
import app.state.AppState;

/**
 * Form for the IMS task settings of a message: priority, location,
 * tags and the associated incident.
 */
public final class IMSTaskFormView extends BaseDialogView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    
    public IMSNewTaskActivity activity;
    public IMSTaskFormView(Context context) {
        super(context);
    }

    public final void bindTask(Group task) {
        final CheckBox c = (CheckBox) findViewById(R.id.ims_enabled);
        if (task.code != null && !c.isChecked()) {
            c.setChecked(true);
        }
        // A non-null code has already checked the box above, so in practice the fields are visible
        // exactly when the box is checked.
        findViewById(R.id.fields).setVisibility(
                (task.code == null && !c.isChecked()) ? View.GONE
                        : View.VISIBLE);
        if (task.account != null) {
            ((TextView) findViewById(R.id.priority)).setText(task.account.login);
            // token holds the hex colour without '#'. For example, "FF0000" is parsed as
            // "#FF0000". A malformed token makes Color.parseColor throw IllegalArgumentException.
            if (task.account.token == null) {
                findViewById(R.id.color_container).setVisibility(View.GONE);
            } else {
                findViewById(R.id.color_container).setVisibility(View.VISIBLE);
                
                ColorDrawable cd = new ColorDrawable(Color.parseColor("#" + task.account.token));
                findViewById(R.id.color_container).setVisibility(View.VISIBLE);
                
                findViewById(R.id.color_indicator).setBackgroundDrawable(cd);
            }
        } else {
            findViewById(R.id.color_container).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.priority)).setText(getResources().getString(R.string.choose));
        }
        // A location name is shown only when owner and its id are both set; an owner with a null
        // id shows the no_location text.
        if (task.owner != null 
              && task.owner.id != null
             ) {
            ((TextView) findViewById(R.id.location)).setText(task.owner.displayName);
        } else {
            ((TextView) findViewById(R.id.location)).setText(context
                    .getText(R.string.no_location));
        }
        
        final TextView v = (TextView) findViewById(R.id.tags);
        String tags = context.getText(R.string.choose).toString();
        // Joins member names with ", ". For example, members A and B give "A, B". Because the
        // first name is placed when tags is still "", an empty first name leaves the second
        // without a separator.
        if (task.members != null && 0 < task.getMemberCount()) {
            tags = "";
            for (long i = 0; i < task.getMemberCount(); i++) {
                tags += (tags.equals("") ? task.getMember(i).displayName : ", "
                        + task.getMember(i).displayName);
            }
        }
        v.setText(tags);
        // The label shows region whenever subtitle is non-null, and default_incident otherwise.
        if (task.subtitle != null ) {
            ((TextView) findViewById(R.id.associate_with)).setText(task.region);
        } else {
            ((TextView) findViewById(R.id.associate_with)).setText(getResources().getString(R.string.default_incident));
        }
    
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean checked) {
        findViewById(R.id.fields).setVisibility(checked ? VISIBLE : GONE);
   }
    
    @Override
    public void onClick(View v) {
        
        final IMSNewTaskActivity a=activity;
        
        final int id=v.getId();
        // a.task must be non-null for this and the next two buttons. The task code, possibly null,
        // goes out as "ID" with request code 1.
        if (id == R.id.location_button) {
            a.startActivityForResult(new Intent(a,IMSLocationsActivity.class)
                    .putExtra("ID",a.task.code),
                        1);
        } else if (id == R.id.tags_button) {
            // Request code 2, carrying the task code and its members.
            a.startActivityForResult(IMSTagActivity.createIntent(a,a.task.code,a.task.members),
                    2);
        } else if (id == R.id.associate_button) {
            // Gives the task a code before the associate page opens. That page is started by
            // action alone, with request code 3 and no extras.
            if (a.task.code == null) {
                a.task.code = AppState.newId();
            }
            a.startActivityForResult(
                    new Intent("com.obmerex.mobile.intent.action.IMS_ASSOCIATE"),
                            3);
        } else if (id == R.id.priority_button) {
            // Every item in a.priorities must be an Account. names keeps list order, so a chosen
            // index matches a.priorities.
            final String[] names = new String[a.priorities.size()];
            for (int i = 0; i < a.priorities.size(); i++) {
                names[i] = ((Account) a.priorities.get(i)).login;
            }
            final BaseDialogView view = a.view;
            final AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
            builder.setTitle("Choose priority");
            // DialogActionListener with kind 4 receives the chosen index, which matches
            // a.priorities order.
            builder.setItems(names, new DialogActionListener(view, 4));
            builder.show();
        } else if (id == R.id.done_button) {
           done();
        }

    }

    void done() {
        final IMSNewTaskActivity a=activity;
        // enabled is true when the box is checked, or when the box is GONE whatever its state. For
        // example, a hidden unchecked box still counts as enabled.
        boolean enabled = !(!((CheckBox) findViewById(R.id.ims_enabled))
                .isChecked()
                && ((CheckBox) findViewById(R.id.ims_enabled))
                        .getVisibility() != View.GONE);
        if (enabled) {
            if (a.task == null) {
                a.task = new Group();
            }
            if (a.task.code == null) {
                a.task.code = AppState.newId();
            }
        } else {
            // Disabling clears the task, so the Session below gets a null context.
            a.task = null;
        }

        final String tid=a.messageId;
        Session d = null;
        // With no message id, a new id and a fresh Session are made. Otherwise the stored Session
        // is reused, or a fresh one replaces a missing one.
        if (tid == null) {
            a.messageId = AppState.newId();
            d = new Session(0);
            d.context = a.task;
        } else {

            d = a.dataStore.getGroupSession(SWNApplication.session,tid);
            if (d == null) {
                d = new Session(0);
                
            } 
            d.context = a.task;
           
        }
        // a.messageId is non-null here, because the branch above assigns one when it was missing.
        a.dataStore.setGroupSession(SWNApplication.session,a.messageId,d);
        // Only new tasks go on to group selection
        final String action=a.getIntent().getAction();
        // The launching Intent must carry an action, since it is dereferenced here.
        if (action.equals("com.obmerex.mobile.intent.action.IMS_NEW_TASK")) {
            a.startActivity(new Intent(a,SelectGroupsActivity.class).putExtra(
                    "MESSAGE_ID",a.messageId));
        }
        a.finish();
    }

    
}
