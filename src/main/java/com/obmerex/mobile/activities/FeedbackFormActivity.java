/*
 * Builds the feedback screen by creating a FeedbackView, filling it from the feed_back layout and
 * making the view itself the send button's click listener. The view is then set as the content,
 * linked back to this activity through its activity field, and returned by getView.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

import app.ui.BaseDialogView;
import app.ui.FeedbackView;

public class FeedbackFormActivity extends BaseActivity
{
  /**
   * Null until onCreate runs; getView returns this field.
   */
  public FeedbackView feedbackScreen;

  @Override
  public final BaseDialogView getView()
  {
    return feedbackScreen;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Context context = this;
    FeedbackView view = new FeedbackView(context);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null)
    {
      inflater.inflate(R.layout.feed_back, view);
    }
    ((Button) view.findViewById(R.id.send_button)).setOnClickListener(view);
    feedbackScreen = view;
    setContentView(feedbackScreen);
    feedbackScreen.activity = this;
  }
}
