package ui;

import android.content.Context;
import android.widget.TextView;

import app.ui.BaseDialogView;

/**
 * Shows a sent message's text, its sender and the conference it had.
 */
public final class MessageInfoView extends BaseDialogView {

    public TextView subjectView;
    public TextView textView;
    public TextView nameView;
    public TextView phoneView;
    public TextView emailView;
    public TextView conferenceNumberView;
    public TextView conferenceIdView;
    public TextView joinedView;

    public MessageInfoView(Context context) {
        super(context);
    }
}
