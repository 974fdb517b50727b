/*
 * Shows a form with the sender's name, phone and email for the message named by the MESSAGE_ID
 * extra. onCreate builds the form, caps the name and phone lengths, and hands the done button and
 * the email field's key events to SenderDetailsView. Each onResume calls checkCurrentMessage,
 * refills the fields from SelectionManager's sender or else the session's pending sender, and
 * makes them read-only when that sender is locked.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.model.SenderInfo;

import app.core.SelectionManager;

import app.data.SessionRecord;

import app.messaging.MessageService;

import app.ui.BaseDialogView;
import app.ui.SenderDetailsView;

public class SenderDetailsActivity extends BaseActivity
{
	public MessageService store;
	public String messageId;
	public SenderDetailsView view;

	@Override
	public final BaseDialogView getView() {
		return view;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Sender Details");
		store = services.createAlertCall();
		messageId = getIntent().getExtras().getString("MESSAGE_ID");
		view = new SenderDetailsView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Once inflated, the done button, the two length-capped fields and the email key listener
		// are wired to the view. LengthFilter truncates typed or pasted text at 55 characters for
		// the name and 72 for the phone.
		if(inflater != null) inflater.inflate(R.layout.sender_details, view);
		((Button) view.findViewById(R.id.done_button)).setOnClickListener(view);
		(view.nameInput = (EditText) view.findViewById(R.id.sender_name_edit))
				.setFilters(new InputFilter[]{new InputFilter.LengthFilter(55)});
		(view.phoneInput = (EditText) view.findViewById(R.id.phone_edit))
				.setFilters(new InputFilter[]{new InputFilter.LengthFilter(72)});
		(view.emailInput = (EditText) view.findViewById(R.id.email_edit)).setOnKeyListener(view);
		view.activity = this;
		setContentView(view);
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Runs with this message's id before SelectionManager.sender is read.
		SelectionManager.checkCurrentMessage(messageId);
		SenderInfo sender = SelectionManager.sender;
		// When SelectionManager has no sender, the session's pendingResult is cast to
		// SessionRecord to take its sender.
		if(sender == null) sender = ((SessionRecord)SWNApplication.session.pendingResult).sender;
		// view.senderState is assigned even when null, and the fields then keep whatever text they
		// already had.
		view.senderState = sender;
		if(sender != null) {
			EditText nameEdit = view.nameInput;
			nameEdit.setText(sender.name);
			EditText phoneEdit = view.phoneInput;
			phoneEdit.setText(sender.phone);
			EditText emailEdit = view.emailInput;
			emailEdit.setText(sender.email);
			if(sender.locked) {
				// A locked sender makes all three fields read-only: TYPE_NULL removes text input,
				// and setFocusable(false) keeps them from taking focus.
				nameEdit.setInputType(InputType.TYPE_NULL);
				phoneEdit.setInputType(InputType.TYPE_NULL);
				emailEdit.setInputType(InputType.TYPE_NULL);
				nameEdit.setFocusable(false);
				phoneEdit.setFocusable(false);
				emailEdit.setFocusable(false);
			}
		}
	}

}
