/*
 * Builds the compose-message screen and refills it from shared selection state each time it
 * resumes. onCreate inflates the compose_message layout into a ComposeMessageView, stores its
 * fields, counters and buttons on that view, makes the view their listener, and gets a
 * MessageService from services. onResume collects the cached message, the current account, the
 * stored group session, the sender and the pending recipients from SelectionManager and
 * SWNApplication.session, creates defaults where any are missing, and pushes them into the view.
 * Feature rows are shown or hidden by the names in the session's feature list. saveDraft goes the
 * other way: it caches the message and stores the session through the presenter.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.log.LogSender;
import app.core.SelectionManager;
import app.data.SessionRecord;
import app.messaging.MessageService;
import app.model.Message;
import app.model.QueryState;
import app.model.Session;
import app.model.StringPair;
import app.model.ThreadInfo;
import app.ui.BaseDialogView;
import app.ui.ComposeMessageView;

import java.util.Vector;
import app.model.SenderInfo;

public class ComposeMessageActivity extends BaseActivity {
    public static final int DEFAULT_CODE = 0;

    @Override
    public final BaseDialogView getView() {
        return composeView;
    }

    public ComposeMessageView composeView;
    public MessageService presenter;
    /**
     * Read from the MESSAGE_ID extra; used to match the cached message and as the key for getting
     * and storing the group session.
     */
    public String messageId;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tints the parent of the platform title bar with the header colour; when the window has
        // no such title view the lookup gives null and this step is skipped.
        View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null) {
            ViewParent parent = titleView.getParent();
            if (parent instanceof View) {
                View parentView = (View) parent;
                parentView.setBackgroundColor(getResources().getColor(R.color.header_color));
            }
        }
        Bundle bundle = getIntent().getExtras();
        // getExtras gives null when the intent has no extras, so this screen must be started with
        // a MESSAGE_ID extra.
        messageId = bundle.getString("MESSAGE_ID");
        setTitle("Compose Message");
        ComposeMessageView view = new ComposeMessageView(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.compose_message, view);
        }

        view.titleView = (TextView) view.findViewById(R.id.recipients_count_label);
        view.priorityView = (TextView) view.findViewById(R.id.GWB_on_off_label);
        view.locationView = (TextView) view.findViewById(R.id.conference_on_off_label);
        view.tagsView = (TextView) view.findViewById(R.id.ims_on_off_label);
        view.associateView = (TextView) view.findViewById(R.id.sender_name_label);
        view.subjectCounter = (TextView) view.findViewById(R.id.subj_char_counter);
        // The subject counter starts at 100, the same limit as the subject's length filter set
        // below.
        view.subjectCounter.setText(String.valueOf(100));
        view.bodyCounter = (TextView) view.findViewById(R.id.body_char_counter);

        EditText e = (EditText)view.findViewById(R.id.subject_edit);
        view.subjectEdit = e;
        e.addTextChangedListener(view);
        e.setFilters(new InputFilter[] { new InputFilter.LengthFilter(100) });

        e = (EditText)view.findViewById(R.id.body_edit);
        view.bodyEdit = e;
        // The body is limited to 1000 characters, applied after both edits and the view itself are
        // given the key listener.
        InputFilter[] filters = { new InputFilter.LengthFilter(1000) };
        e.addTextChangedListener(view);
        view.subjectEdit.setOnKeyListener(view);
        view.bodyEdit.setOnKeyListener(view);
        view.bodyEdit.setFilters(filters);
        Button sender = (Button) view.findViewById(R.id.send_button);
        view.sendButton = sender;
        sender.setOnClickListener(view);
        // Send starts disabled.
        sender.setEnabled(false);
        Drawable background = sender.getBackground();
        // MULTIPLY blends the send colour into the existing background drawable, keeping its shape
        // and shading.
        background.setColorFilter(view.getResources().getColor(R.color.send_message_button_color), PorterDuff.Mode.MULTIPLY);
        // Field names differ from their rows: rootView holds the GWB button, contentView the IMS
        // button and buttonsView the conference button; onResume hides each of these when its
        // feature is absent.
        view.rootView = view.findViewById(R.id.GWB_button);
        view.rootView.setOnClickListener(view);
        view.contentView = view.findViewById(R.id.ims_button);
        view.contentView.setOnClickListener(view);
        view.buttonsView = view.findViewById(R.id.conference_button);
        view.buttonsView.setOnClickListener(view);
        ((LinearLayout) view.findViewById(R.id.sender_details_button)).setOnClickListener(view);
        ((LinearLayout) view.findViewById(R.id.specify_devices_button)).setOnClickListener(view);
        view.sourceView = (TextView) view.findViewById(R.id.devices_type_label);
        view.layout = (LinearLayout) view.findViewById(R.id.annotations);
        view.findViewById(R.id.addressees_button).setOnClickListener(view);
        view.setOnKeyListener(view);
        composeView = view;
        view.activity = this;
        // composeView and its back-reference to this activity are set before the view is shown, so
        // getView and the view's listeners can reach them.
        setContentView(composeView);
        presenter = services.createAlertCall();
    }

    /**
     * Stamps the message with this screen's id, makes it the shared current message and stores the
     * session under the application session and messageId, which is the same key onResume passes
     * to getGroupSession.
     */
    public final void saveDraft(Message message, Session session) {
        message.id = messageId;
        SelectionManager.checkCurrentMessage(message.id);
        SelectionManager.currentMessage = message;
        presenter.setGroupSession(SWNApplication.session, messageId, session);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The cached draft is only reused when it belongs to this message.
        Message m;
        if (SelectionManager.currentMessage.id.equalsIgnoreCase(messageId)) {
            m = SelectionManager.currentMessage;
        } else {
            m = null;
        }
        ThreadInfo t = SelectionManager.currentAccount;
        // Gives null when nothing is stored for this message yet; that case is replaced with a new
        // Session(0) below.
        Session s = presenter.getGroupSession(SWNApplication.session, messageId);
        SelectionManager.checkCurrentMessage(messageId);
        SenderInfo sender = SelectionManager.sender;
        // checkCurrentMessage is called with messageId before each read or write of
        // SelectionManager's shared fields in this method.
        SelectionManager.checkCurrentMessage(messageId);
        Vector annotations = SelectionManager.pendingRecipients;
        // With no sender chosen, falls back to the sender of the application session's pending
        // SessionRecord and caches it so later resumes reuse it.
        if (sender == null) {
            sender = ((SessionRecord) SWNApplication.session.pendingResult).sender;
            SelectionManager.checkCurrentMessage(messageId);
            SelectionManager.sender = sender;
        }

        if (s == null) {
            s = new Session(0);
        }
        QueryState ms = (QueryState) s.intent;
        if (ms == null) {
            s.intent = new QueryState(0);
        } else if (ms.active && t.updatedAt == 0L || ms.dirty && t.createdAt == 0L) {
            ms.active = true;
            ms.dirty = true;
        }
        if (m == null) {
            m = new Message();

        }
        ComposeMessageView view = composeView;
        LogSender features = (LogSender) SWNApplication.session.intent;
        // The view keeps the message, account and session so its own handlers work on these same
        // objects.
        view.defaults = m;
        view.quota = t;
        view.draft = s;
        // The recipients-count label shows the account's threadId.
        view.titleView.setText(String.valueOf(t.threadId));
        view.bodyEdit.setText(m.subject);
        view.subjectEdit.setText(m.text);
        view.associateView.setText(sender.name);
        // The GWB row is shown only when the feature is listed and its button is still attached to
        // a parent; its label reads on when the session has a handle and off otherwise, each with
        // its own colour.
        boolean gwbEnabled = features.containsIgnoreCase("GWB");
        View gwbButton = view.rootView;
        if (gwbEnabled && gwbButton.getParent() != null) {
            TextView gwbLabel = view.priorityView;
            if (s.handle != null) {
                gwbLabel.setTextColor(-16733696);
                gwbLabel.setText(view.context.getText(R.string.on));
            } else {
                gwbLabel.setTextColor(-65536);
                gwbLabel.setText(view.context.getText(R.string.off));
            }
        } else {
            gwbButton.setVisibility(View.GONE);
        }
        // The conference row follows the same pattern, keyed on the session's binder.
        if (features.containsIgnoreCase("CONFCALL")) {
            TextView conferenceLabel = view.locationView;
            if (s.binder != null) {
                conferenceLabel.setTextColor(-16733696);
                conferenceLabel.setText(view.context.getText(R.string.on));
            } else {
                conferenceLabel.setTextColor(-65536);
                conferenceLabel.setText(view.context.getText(R.string.off));
            }
        } else {
            view.buttonsView.setVisibility(View.GONE);
        }
        // The IMS row is keyed on the session's context.
        if (features.containsIgnoreCase("IMS_MANAGER")) {
            TextView imsLabel = view.tagsView;
            if (s.context != null) {
                imsLabel.setTextColor(-16733696);
                imsLabel.setText(view.context.getText(R.string.on));
            } else {
                imsLabel.setTextColor(-65536);
                imsLabel.setText(view.context.getText(R.string.off));
            }
        } else {
            view.contentView.setVisibility(View.GONE);
        }
        // Re-read from s.intent because ms is still null when a fresh QueryState was stored above.
        QueryState devices = (QueryState) s.intent;
        boolean textSelected = devices.active;
        TextView devicesLabel = view.sourceView;
        // Active and dirty give all devices, active alone text only, dirty alone voice only,
        // neither but loading custom; with none of these set the label keeps its layout text.
        if (textSelected && devices.dirty) {
            devicesLabel.setText(view.context.getText(R.string.all_devices));
        } else if (textSelected) {
            devicesLabel.setText(view.context.getText(R.string.text_only));
        } else if (devices.dirty) {
            devicesLabel.setText(view.context.getText(R.string.voice_only));
        } else if (devices.loading) {
            devicesLabel.setText(view.context.getText(R.string.custom));
        }
        LinearLayout annotationsLayout = view.layout;
        // A null list hides the section; an empty one shows it with no rows. removeAllViews keeps
        // rows from piling up across resumes.
        if (annotations != null) {
            annotationsLayout.removeAllViews();
            annotationsLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < annotations.size(); i++) {
                LayoutInflater inflater = (LayoutInflater) view.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                StringPair annotation = (StringPair) annotations.elementAt(i);
                // Each StringPair becomes one annotation_widget row, its first value as the title
                // and its second as the description.
                View annotationView = inflater.inflate(R.layout.annotation_widget, null);
                ((TextView) annotationView.findViewById(R.id.title)).setText(annotation.first);
                ((TextView) annotationView.findViewById(R.id.description)).setText(annotation.second);
                annotationsLayout.addView(annotationView);
            }
        } else {
            annotationsLayout.setVisibility(View.GONE);
        }
        // Runs last, after the subject and body text have been set.
        view.refreshCounters();
    }
}
