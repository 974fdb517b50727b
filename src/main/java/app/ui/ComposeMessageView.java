/*
 * Tracks a subject input and a body input, shows their length counters, and enables sending from
 * their contents and a quota. Text, key and index events all lead into refreshCounters. Hiding the
 * window and every click build a fresh Message from both inputs plus defaults.duration. That
 * Message goes to the activity with the single draft Session. The inputs, counters, sendButton,
 * defaults, quota and activity are read without null checks, so they must be assigned before any
 * event arrives.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ConferenceFeatureActivity;
import com.obmerex.mobile.activities.GWBDetailsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.SenderDetailsActivity;
import com.obmerex.mobile.activities.SpecifyDevicesActivity;

import app.model.Message;
import app.model.Session;
import app.model.ThreadInfo;
import app.sync.ActivityDataTask;
import executor.BackgroundExecutor;

/**
 * Compose view with subject and body inputs, their length counters
 * and the buttons leading to the other message pages.
 */

public final class ComposeMessageView extends BaseDialogView implements View.OnClickListener, OnIndexChangedListener, View.OnKeyListener, TextWatcher {

    
    public View rootView;
    public View contentView;
    public View buttonsView;
    public TextView priorityView;
    public TextView associateView;
    public TextView locationView;
    public LinearLayout layout;
    public TextView sourceView;
    public TextView titleView;
    public EditText bodyEdit;
    public TextView bodyCounter;
    public TextView subjectCounter;
    public EditText subjectEdit;
    public TextView tagsView;
    /**
     * Session passed to saveDraft and ActivityDataTask; it is created as Session(0) on first use
     * and then kept.
     */
    public Session draft;
    /**
     * Only duration is read, and it is copied into every Message built here.
     */
    public Message defaults;
    public Button sendButton;
    public ComposeMessageActivity activity;
    /**
     * Only threadId is read; it gates the send button.
     */
    public ThreadInfo quota;
    
    
    
    public ComposeMessageView(Context context) {
        super(context);
    }

    
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        // Leaving the screen saves the current inputs through saveDraft. draft is created on
        // first need, and that same instance is reused by later saves and clicks.
        if (visibility == GONE) {
            final Message message = new Message();
            message.text =  subjectEdit.getText().toString();
            message.subject = bodyEdit.getText().toString();

            message.duration = defaults.duration;

            if (draft == null) {
                draft = new Session(0);
            }

            final ComposeMessageActivity a=activity;
            a.saveDraft(message, draft);
        }
    }



    @Override
    public void afterTextChanged(Editable s) {
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }



    @Override
    public void onIndexChanged(int newValue) {
        refreshCounters();
    }



    /**
     * Editing either input refreshes the counters here. beforeTextChanged and afterTextChanged
     * stay empty, so each edit recounts once.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        refreshCounters();
    }

    /**
     * Enable the send button and update the length counters.
     */
    public final void refreshCounters() {
        // Send ends up enabled only when both trimmed inputs are non-empty and quota.threadId is
        // positive. For example, a body of "   " disables it.
        boolean sendEnabled = true;

        final EditText bodyEdit = this.bodyEdit;
        if (bodyEdit.getText().toString().trim().equalsIgnoreCase("")) {
            sendEnabled = false;
        }
        
        final EditText subjectEdit = this.subjectEdit;
        if (subjectEdit.getText().toString().trim().equalsIgnoreCase("")) {
            sendEnabled = false;
        }
        
        // quota is dereferenced only when both inputs have text, so it may still be null while
        // either input is blank.
        if (sendEnabled && quota.threadId <= 0) {
            sendEnabled = false;
        }
        sendButton.setEnabled(sendEnabled);
        // Counters show the raw, untrimmed length against fixed caps. For example, 12 body
        // characters give "12/1000" and 5 subject characters give "5/100". The caps are not
        // enforced here.
        String bodyText = String.valueOf(bodyEdit.getText().length()) + "/1000";
        bodyCounter.setText(bodyText);
        String subjectText = String.valueOf(subjectEdit.getText().length())
                + "/100";
        subjectCounter.setText(subjectText);
    }



    @Override
    public void onClick(View v) {

        // Built the same way as in onWindowVisibilityChanged: subjectEdit goes to text and
        // bodyEdit to subject. A change to that mapping must be made in both places.
        final Message message = new Message();
        message.text =  subjectEdit.getText().toString();
        message.subject = bodyEdit.getText().toString();
        message.duration = defaults.duration;
        if (draft == null) {
            draft = new Session(0);
        }


        final int id = v.getId();
        final ComposeMessageActivity a=activity;
        if (id == R.id.send_button) {
            // Sending shows the spinner on the activity's composeView and does not call saveDraft
            // on this path.
            a.composeView.showProgress(a.getResources().getString(R.string.sending));
            final Resources r=a.getResources();
            r.getString(R.string.sending);
            // ActivityDataTask gets the same message and draft and runs on a new background
            // thread.
            BackgroundExecutor.newThread(new ActivityDataTask(a,message,draft)).start();
        } else if (id == R.id.GWB_button) {
            // Each navigation button saves through saveDraft first. It then passes the
            // activity's messageId as "MESSAGE_ID" to the next page.
            a.saveDraft(message, draft);
            a.startActivity((new Intent(a,GWBDetailsActivity.class)).putExtra(
                    "MESSAGE_ID",a.messageId));
        } else if (id == R.id.conference_button) {
            a.saveDraft(message, draft);
            a.startActivity((new Intent(a,ConferenceFeatureActivity.class)).putExtra(
                    "MESSAGE_ID",a.messageId));
        } else if (id == R.id.sender_details_button) {
            a.saveDraft(message, draft);
            a.startActivity((new Intent(a,SenderDetailsActivity.class)).putExtra(
                    "MESSAGE_ID",a.messageId));
        } else if (id == R.id.specify_devices_button) {
            a.saveDraft(message, draft);
            a.startActivity((new Intent(a,SpecifyDevicesActivity.class)).putExtra(
                    "MESSAGE_ID",a.messageId));
        } else if (id == R.id.addressees_button) {
            // Finishes the activity without calling saveDraft in this handler.
            a.finish();
        } else if (id == R.id.ims_button) {
            // The IMS page gets the IMS_EDIT_TASK action. IMSTaskFormView.done compares the action
            // with IMS_NEW_TASK, so this path skips group selection.
            a.saveDraft(message, draft);
            final Intent intent = new Intent(a,IMSNewTaskActivity.class);
            intent.setAction("com.obmerex.mobile.intent.action.IMS_EDIT_TASK");
            a.startActivity(intent.putExtra(
                    "MESSAGE_ID",a.messageId));
        }
        
    }



    /**
     * Returns false so the key is not consumed. The listener runs before the view handles the key,
     * so onTextChanged produces the counts after the edit.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        refreshCounters();
        return false;
    }
    
   
}
