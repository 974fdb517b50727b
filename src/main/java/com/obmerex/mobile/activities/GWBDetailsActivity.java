/*
 * Shows and edits the settings of the screen titled Get Word Back for one message. onCreate tints
 * the title bar, reads MESSAGE_ID from the intent and builds a GwbDetailsView from the gwb_details
 * layout. That view becomes the listener for its done and add buttons, its list and its checkbox.
 * onCreate then loads the stored session for the message through the alert service and gives the
 * view a new Session that holds the same field references. When the stored session has a response
 * vector, its items are copied into the view, the checkbox is ticked, adding is enabled and a
 * fresh adapter is set.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.data.Group;
import app.data.SessionRecord;
import app.messaging.MessageService;
import app.model.ContactDetails;
import app.model.QueryState;
import app.model.Session;
import app.sync.ActivityListAdapter;
import app.ui.BaseDialogView;
import app.ui.GwbDetailsView;

import java.util.Vector;

public class GWBDetailsActivity extends BaseActivity
{
  public GwbDetailsView detailsScreen;
  public MessageService repository;
  public String messageId;

  @Override
  public final BaseDialogView getView()
  {
    return detailsScreen;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The title view's parent gets the header colour only when the window has a title view and
    // that parent is a View; otherwise the look is left unchanged.
    View titleView = getWindow().findViewById(android.R.id.title);
    if (titleView != null)
    {
      ViewParent parent = titleView.getParent();
      if (parent instanceof View)
      {
        ((View) parent).setBackgroundColor(getResources().getColor(R.color.header_color));
      }
    }
    setTitle("Get Word Back");
    // getExtras is used without a check, so the launching intent must carry extras that include
    // MESSAGE_ID.
    messageId = getIntent().getExtras().getString("MESSAGE_ID");
    repository = services.createAlertCall();

    Context context = this;
    GwbDetailsView view = new GwbDetailsView(context);
    // Created here so that the stored responses can be copied into it further down.
    view.responses = new Vector<>();
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null)
    {
      inflater.inflate(R.layout.gwb_details, view);
    }
    (view.saveButton = (Button) view.findViewById(R.id.done_button)).setOnClickListener(view);
    Button addButton = (Button) view.findViewById(R.id.add_gwb_button);
    view.addButton = addButton;
    // Adding starts disabled; this method enables it only when the stored session has responses.
    addButton.setEnabled(false);
    addButton.setOnClickListener(view);
    ListView list = (ListView) view.findViewById(R.id.gwb_list);
    view.listView = list;
    list.setAdapter(view.adapter = new ActivityListAdapter(view, 7));
    list.setOnItemClickListener(view);
    CheckBox checkBox = (CheckBox) view.findViewById(R.id.gwb_checkbox);
    view.customCheckBox = checkBox;
    checkBox.setOnCheckedChangeListener(view);
    checkBox.setChecked(false);
    detailsScreen = view;
    view.activity = this;
    // The timestamp of the global session's pending result becomes the limit on responses;
    // pendingResult must hold a SessionRecord or this cast throws.
    view.maxResponses = ((SessionRecord) SWNApplication.session.pendingResult).timestamp;
    setContentView(detailsScreen);

    Session session = repository.getGroupSession(SWNApplication.session, messageId);
    GwbDetailsView screen = detailsScreen;
    // Work on a copy of the stored parameters
    Session params = new Session(0);
    screen.state = params;
    // Only references are copied, so the query state, conference details, group, cascading and
    // voice recording are the same objects as in the stored session.
    params.intent = (QueryState) session.intent;
    params.binder = (ContactDetails) session.binder;
    params.context = (Group) session.context;
    params.client = session.client;
    params.pendingResult = session.pendingResult;
    // A null handle means no stored responses, so the checkbox stays unticked, adding stays
    // disabled and only the final updateButtons call runs.
    if ((Vector) session.handle != null)
    {
      CompoundButton box = screen.customCheckBox;
      box.setChecked(true);
      for (Object item : (Vector) session.handle)
      {
        screen.responses.add(item);
      }
      screen.addButton.setEnabled(true);
      box.setChecked(true);
      // The new adapter is set only after the responses have been filled.
      ActivityListAdapter adapter = screen.adapter = new ActivityListAdapter(screen, 7);
      screen.listView.setAdapter(adapter);
      screen.updateButtons();
    }
    screen.updateButtons();
  }

  @Override
  public final void onPause()
  {
    super.onPause();
  }
}
