/*
 * Shows delivery statistics for one message. While no statistics are held, each resume reads the
 * message's details from CacheHolder under a key of the delivery-details code and the message id.
 * A hit fills the list straight from the details' tags. A miss shows progress and starts a
 * SyncAndDetailsTask on a background thread. The list adapter starts with an empty vector, so the
 * list can be attached before any data arrives.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import app.adapters.DeliveryStatisticsAdapter;

import cache.CacheHolder;

import executor.BackgroundExecutor;

import app.messaging.MessageService;

import app.model.DetailedMessage;
import app.model.ResultCode;

import app.sync.SyncAndDetailsTask;

import app.ui.BaseDialogView;
import app.ui.ListDialogView;

import java.util.Vector;

public class DeliveryStatisticsActivity extends BaseActivity {

    public ListDialogView view;
    /**
     * Details for messageId; null until set, and onResume stores a cache hit here.
     */
    public DetailedMessage stats;
    public String messageId;
    public MessageService dataProvider;

    @Override
    public final BaseDialogView getView() {
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Statistics");

        ListDialogView dialogView = new ListDialogView(this, 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(params);

        Context context = this;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.delivery_statistics, dialogView);
        }

        ListView listView = (ListView) dialogView.findViewById(R.id.delivery_stats_list);
        dialogView.list = listView;

        DeliveryStatisticsAdapter adapter = new DeliveryStatisticsAdapter();
        Vector emptyItems = new Vector();
        adapter.setItems(emptyItems);
        adapter.activity = this;

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(dialogView);

        view = dialogView;
        // The view keeps a reference back to this activity.
        dialogView.activity = this;
        setContentView(dialogView);

        // The intent must carry a bundle holding a MESSAGE_ID extra.
        messageId = getIntent().getExtras().getString("MESSAGE_ID");

        dataProvider = services.createAlertCall();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only while stats is null. A miss leaves it null, so a later resume looks again
        // unless stats has been set first.
        if (stats == null) {
            String id = messageId;
            Object[] key = new Object[]{ResultCode.DELIVERY_DETAILS, id};
            DetailedMessage detailedMessage = (DetailedMessage) CacheHolder.get(key);
            stats = detailedMessage;

            if (detailedMessage == null) {
                ListDialogView dialogView = view;
                String text = getResources().getString(R.string.loading_details);
                dialogView.showProgress(text);

                Runnable task = new SyncAndDetailsTask(this, 1);
                BackgroundExecutor.newThread(task).start();
            } else {
                ListDialogView dialogView = view;
                Vector items = detailedMessage.tags;
                ListView list = dialogView.list;
                // The adapter set in onCreate is fetched back from the list and cast to its own
                // type.
                DeliveryStatisticsAdapter adapter = (DeliveryStatisticsAdapter) list.getAdapter();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
