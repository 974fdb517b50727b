/*
 * Shows a comment thread with an input and a post button, using a layout inflated in the
 * constructor. Text changes enable post only for non-blank input. Both the button and an editor
 * action pass the text to the comments activity. A tap on the footer row asks that activity for
 * the next page. commentsActivity must be set before any of these callbacks run.
 */
package app.ui;

import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;

public final class IMSCommentsView extends BaseDialogView
	implements android.view.View.OnClickListener, 
		android.text.TextWatcher, 
		android.widget.TextView.OnEditorActionListener, android.widget.AdapterView.OnItemClickListener {

	public final EditText commentInput;

	public final ListView commentList;

	public final Button postButton;

	public IMSCommentsActivity commentsActivity;

	public IMSCommentsView(BaseActivity activity) {
		super(activity);
		// Full width and wrapped height, matching how the view sits in its parent.
		setLayoutParams(new android.widget.LinearLayout.LayoutParams(-1, -2));
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService("layout_inflater");
		if (inflater != null) {
			// If no inflater is returned, nothing is inflated, and the findViewById calls below
			// return null.
			inflater.inflate(R.layout.ims_comments, this);
		}
		commentList = (ListView)findViewById(R.id.list);
		commentList.setOnItemClickListener(this);
		commentInput = (EditText)findViewById(R.id.comment);
		commentInput.addTextChangedListener(this);
		commentInput.setOnEditorActionListener(this);
		postButton = (Button)findViewById(R.id.post_comment);
		postButton.setOnClickListener(this);
		// Starts disabled because the input starts empty, and afterTextChanged turns it on later.
		postButton.setEnabled(false);
	}

	@Override
	public final void afterTextChanged(Editable text) {
		boolean enabled = commentInput.getText().toString().trim().length() != 0;
		postButton.setEnabled(enabled);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onClick(View v) {
		// Sends the raw text, untrimmed. The enabled state of the button is the only check made
		// here.
		commentsActivity.addComment(commentInput.getText().toString());
	}

	@Override
	public final boolean onEditorAction(TextView textview, int key, KeyEvent event) {
		// Acts only when a key event came with the action, such as Enter on a keyboard, and the
		// text is not blank. Returning false lets the system handle other actions.
		if ((event != null) && !commentInput.getText().toString().trim().equals("")) {
			commentsActivity.addComment(commentInput.getText().toString());
			return true;
		}
		return false;
	}

	@Override
	public final void onTextChanged(CharSequence new_text, int start, int before, int count) {
	}

	/**
	 * A tap on the loading row asks for the next page of 20 comments.
	 */
	@Override
	public final void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
		if (commentsActivity.adapter.hasFooter && position == commentsActivity.adapter.getCount() - 1) {
			// The page is the number of full pages loaded plus one. With 40 comments it asks for
			// page 3, and with 45 it also asks for page 3.
			commentsActivity.loadComments(commentsActivity.comments.size() / 20 + 1, false);
		}
	}
}
