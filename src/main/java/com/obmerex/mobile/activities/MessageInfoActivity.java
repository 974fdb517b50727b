/*
 * Shows an info page for one message. onCreate inflates message_info into a MessageInfoView, keeps
 * references to its subject, text, contact and conference text fields, and reads the MessageID
 * extra. On each resume while message is still null, it shows progress and starts a
 * SyncAndDetailsTask with code 4 on a new thread, passing this activity.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.messaging.MessageService;
import app.model.DetailedMessage;
import app.sync.SyncAndDetailsTask;
import app.ui.BaseDialogView;
import ui.MessageInfoView;

import com.obmerex.mobile.R;

import executor.BackgroundExecutor;

/**
 * Activity displaying info page for a message: subject, text, sender contact details
 * and conference information.
 */
public class MessageInfoActivity extends BaseActivity
{
    public MessageInfoView infoView;
    /**
     * Not assigned in this class. While it stays null, every resume starts another load.
     */
    public DetailedMessage message;
    public String messageId;
    public MessageService dataStore;

    @Override
    public BaseDialogView getView()
    {
        return infoView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle("Message Info");
        dataStore = services.createAlertCall();

        Context context = this;
        MessageInfoView view = new MessageInfoView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.message_info, view);
        }
        view.subjectView = (TextView) view.findViewById(R.id.subject_textview);
        view.textView = (TextView) view.findViewById(R.id.text_textview);
        view.nameView = (TextView) view.findViewById(R.id.name_textview);
        view.phoneView = (TextView) view.findViewById(R.id.phone_textview);
        view.emailView = (TextView) view.findViewById(R.id.email_textview);
        view.conferenceNumberView = (TextView) view.findViewById(R.id.conference_number_textview);
        view.conferenceIdView = (TextView) view.findViewById(R.id.conference_id_textview);
        view.joinedView = (TextView) view.findViewById(R.id.joined_textview);
        infoView = view;

        // The key is spelled MessageID, unlike the MESSAGE_ID key read by the details screen.
        // Callers that start this screen must use this spelling, and getExtras() must be non-null.
        messageId = getIntent().getExtras().getString("MessageID");
        setContentView(infoView);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (message == null) {
            infoView.showProgress(getResources().getString(R.string.loading_details));
            BackgroundExecutor.newThread(new SyncAndDetailsTask(this, 4)).start();
        }
    }
}
