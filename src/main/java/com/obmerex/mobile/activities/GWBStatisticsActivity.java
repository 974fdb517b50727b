/*
 * Lists the responses to one message. onCreate builds a ListDialogView from the list_view layout,
 * with the view handling item clicks. On its first run, onResume rebuilds the response array from
 * the intent extras and reads MESSAGE_ID. Every resume then puts a new MixedListAdapter over that
 * array.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import app.model.Attachment;
import app.sync.MixedListAdapter;
import app.ui.BaseDialogView;
import app.ui.ListDialogView;

public class GWBStatisticsActivity extends BaseActivity
{
  public ListDialogView listScreen;
  public Attachment[] responses = null;
  public String messageId = null;

  @Override
  public final BaseDialogView getView()
  {
    return listScreen;
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    System.out.println("inside GWBStatisticsaCTIVITY");
    super.onCreate(savedInstanceState);
    setTitle("Responses");
    Context context = this;
    ListDialogView view = new ListDialogView(context, 2);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null)
    {
      inflater.inflate(R.layout.list_view, view);
    }
    ListView list = (ListView) view.findViewById(R.id.list);
    view.list = list;
    list.setFocusable(true);
    list.setOnItemClickListener(view);
    listScreen = view;
    setContentView(listScreen);
    listScreen.activity = this;
  }

  @Override
  public final void onResume()
  {
    super.onResume();
    if (responses == null)
    {
      Bundle extras;
      Intent intent = getIntent();
      Attachment[] parts;
      int i1;
      // The break makes this loop run at most once. With GWB_COUNT 0 it is skipped, responses
      // stays null, and the adapter below gets null data. With GWB_COUNT 3, entry k is built from
      // INDEX_ARRAY[k] cast to int, COUNT_ARRAY[k] and TEXT_ARRAY[k] for k = 0, 1 and 2, so each
      // array must hold at least that many entries.
      for (int i = (extras = intent.getExtras()).getInt("GWB_COUNT"); i != 0; )
      {
        String[] texts = extras.getStringArray("TEXT_ARRAY");
        long[] identifiers = extras.getLongArray("INDEX_ARRAY");
        long[] sizes = extras.getLongArray("COUNT_ARRAY");
        parts = responses = new Attachment[i];
        i1 = 0;
        for (int j = i; i1 < j;)
        {
          parts[i1] = new Attachment((int) identifiers[i1], sizes[i1], texts[i1]);
          i1++;
        }
        break;
      }
      messageId = intent.getExtras().getString("MESSAGE_ID");
    }
    MixedListAdapter adapter = new MixedListAdapter();
    adapter.data = responses;
    adapter.owner = this;
    listScreen.list.setAdapter(adapter);
  }
}
