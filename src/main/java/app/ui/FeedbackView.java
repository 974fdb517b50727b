/*
 * A dialog view for a feedback form: its click handler reads the subject and body fields, confirms
 * with a long toast and closes the host activity.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.FeedbackFormActivity;

public final class FeedbackView extends BaseDialogView implements View.OnClickListener
{
	public FeedbackFormActivity activity;

	public FeedbackView(Context context)
	{
		super(context);
	}

	/**
	 * activity must be set before a click arrives, because the toast uses its context and finish
	 * closes it.
	 */
	public final void onClick(View view)
	{
		String subject = ((EditText) findViewById(R.id.subject_edit)).getText().toString();
		String body = ((EditText) findViewById(R.id.body_edit)).getText().toString();
		
		Toast.makeText(activity.context, "Feedback Message was sent", Toast.LENGTH_LONG).show();
		
		activity.finish();
	}

}
