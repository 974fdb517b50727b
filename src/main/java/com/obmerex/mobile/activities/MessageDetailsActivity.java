/*
 * Shows one message's subject and body, plus a list built by MessageDetailsAdapter, for the
 * MESSAGE_ID extra. onCreate inflates the message_details layout into a MessageStatisticsView and
 * wires the header and statistics button listeners. onResume calls loadDetails, which serves the
 * message from CacheHolder or starts a SyncAndDetailsTask on a background thread. The refresh item
 * clears the message and forces a reload.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapters.MessageDetailsAdapter;
import app.model.DetailedMessage;
import app.model.ResultCode;
import app.messaging.MessageService;
import app.sync.SyncAndDetailsTask;
import app.ui.BaseDialogView;
import app.ui.MessageStatisticsView;
import app.ui.MessageStatsClickListener;

import com.obmerex.mobile.R;

import executor.BackgroundExecutor;

import cache.CacheHolder;

/**
 * Activity for displaying message details including a simple summary and optional
 * delivery data.
 */
public class MessageDetailsActivity extends BaseActivity
{
    public MessageStatisticsView detailsView;

    public MessageService dataStore;
    public String messageId;
    /**
     * Null until a message is loaded. loadDetails does nothing while this is set, so clearing it
     * is the only way to make loadDetails fetch again.
     */
    public DetailedMessage message = null;

    @Override
    public BaseDialogView getView()
    {
        return detailsView;
    }

    /**
     * With forceReload true, the cached entry is still read into message but then ignored, and a
     * task with code 3 is started. With false, a cache hit fills the views at once. Example:
     * refresh sets message to null, then loadDetails(true) shows progress and starts the task even
     * when the cache holds the message.
     */
    public void loadDetails(boolean forceReload)
    {
        if (message == null) {
            // The cache key pairs ResultCode.CODE_4 with the message id, so each message has its
            // own entry.
            message = (DetailedMessage) CacheHolder.get(new Object[]{ResultCode.CODE_4, messageId});
            if (message == null || forceReload) {
                detailsView.showProgress(getResources().getString(R.string.loading_details));
                BackgroundExecutor.newThread(new SyncAndDetailsTask(this, 3)).start();
            } else {
                populateViews();
            }
        }
    }

    /**
     * Needs message and its attachments to be non-null. The list container is shown and given a
     * fresh adapter only when there is at least one attachment; otherwise it is hidden.
     */
    public void populateViews()
    {
        MessageStatisticsView view = this.detailsView;
        view.message = message;
        view.subjectView.setText(message.subject);
        view.bodyView.setText(view.message.text);
        if (view.message.attachments.size() != 0) {
            view.findViewById(R.id.listContainer).setVisibility(View.VISIBLE);
            view.adapter = new MessageDetailsAdapter(view.context, view.message);
            view.statsList.setAdapter(view.adapter);
        } else {
            view.findViewById(R.id.listContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle("Message Details");
        dataStore = services.createAlertCall();
        // getExtras() returns null when the intent carries no extras, and this line would then
        // throw. Callers that start this screen must supply MESSAGE_ID.
        messageId = getIntent().getExtras().getString("MESSAGE_ID");

        Context context = this;
        MessageStatisticsView view = new MessageStatisticsView(context);
        view.message = null;
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.message_details, view);
        }
        view.subjectView = (TextView) view.findViewById(R.id.subject);
        view.bodyView = (TextView) view.findViewById(R.id.body);
        // This first adapter is built with a null message; populateViews replaces it once the data
        // arrives.
        view.adapter = new MessageDetailsAdapter(context, view.message);
        ListView statsList = (ListView) view.findViewById(R.id.StatsList);
        view.statsList = statsList;
        statsList.setAdapter(view.adapter);
        statsList.setOnItemClickListener(view);
        ((RelativeLayout) view.findViewById(R.id.header)).setOnClickListener(new MessageStatsClickListener(view, 0));
        ((LinearLayout) view.findViewById(R.id.delivery_statistics_button)).setOnClickListener(new MessageStatsClickListener(view, 1));
        detailsView = view;
        // The view keeps its activity so its click listeners and the refresh handler can reach
        // loadDetails.
        view.activity = this;
        setContentView(view);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.message_details_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MessageStatisticsView view = this.detailsView;
        if (item.getItemId() == R.id.refresh) {
            MessageDetailsActivity owner = view.activity;
            owner.message = null;
            owner.loadDetails(true);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume but fetches only while message is still null, so returning to the
        // screen does not reload.
        loadDetails(false);
    }
}
