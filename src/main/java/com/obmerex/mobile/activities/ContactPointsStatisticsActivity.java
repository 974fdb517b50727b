/*
 * Shows one message's contact points as a paged list of 20 per page. The list is narrowed by
 * channel types, a GWB index and a status id, which onCreate reads from the launching intent.
 * loadPage first looks in CacheHolder under a key built from all those filters plus the page
 * number. A cache hit goes straight to onPageLoaded; a miss starts an ActivityDataTask on a
 * background thread. onCreate must run before any load because it creates the items vector and
 * adapter that onPageLoaded fills. Each resume restarts at page 1, and the refresh menu item
 * forces page 1 past the cache.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.obmerex.mobile.R;

import cache.CacheHolder;

import app.cell.LoadingCell;

import executor.BackgroundExecutor;

import app.messaging.MessageService;

import app.model.ChannelType;
import app.model.PageInfo;
import app.model.PagedResult;

import app.sync.ActivityDataTask;
import app.sync.StatisticsAdapter;

import app.ui.BaseDialogView;
import app.ui.StatusFilterView;

import java.util.Vector;

public class ContactPointsStatisticsActivity extends BaseActivity {

    /**
     * The inflated panel; its activity field points back here so the refresh menu item can reach
     * loadPage.
     */
    public StatusFilterView contactPointsView;
    public StatisticsAdapter adapter;

    /**
     * Rows shown so far across all loaded pages; page 1 replaces them and later pages append to
     * them.
     */
    public Vector items;
    public MessageService dataSource;

    /**
     * Last page asked for. Starts at 1 and is advanced by the view's load-more row; a resume or a
     * new filter starts again from page 1, which replaces the list.
     */
    public int page = 1;
    /**
     * Channel types to show, set from the intent action; null means no type filter was chosen.
     */
    public Vector contactPointTypes = null;
    /**
     * Set only for the GWB action, from the GWB_INDEX extra with 0 as the default; otherwise null.
     */
    public Integer gwbIndex = null;
    /**
     * Set only for the status action, from the STATUS_ID extra with 0 as the default; otherwise
     * null.
     */
    public Integer statusId = null;
    public Vector recipientFilter = null;

    public String messageId = "";

    @Override
    public final BaseDialogView getView() {
        return contactPointsView;
    }

    /**
     * Merges one page, fetched or cached, into the list. Page 1 clears the earlier rows first, so
     * a refresh or a new filter never mixes with stale rows. The footer row stays while more pages
     * remain: page 2 of 5 keeps it, and page 5 of 5 drops it. Progress is dismissed in every case.
     */
    public final void onPageLoaded(PagedResult result) {
        boolean isFirstLoad = result.paging.pageNumber == 1;

        if (isFirstLoad) {
            items.clear();
            if (result.items.size() == 0) {
                View emptyView = contactPointsView.findViewById(R.id.empty_list);
                if (emptyView != null) {
                    // The empty placeholder is shown only when the first page has no items.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        Vector pageItems = result.items;
        items.addAll(pageItems);

        adapter.hasFooter = !result.isLastPage();
        adapter.notifyDataSetChanged();
        contactPointsView.dismissProgress();
    }

    /**
     * Shows a page from the cache or fetches it. With forceRefresh, the cached entry for this
     * exact filter and page is removed, so the page is always fetched again; other pages stay
     * cached.
     */
    public final void loadPage(int requestedPage, boolean forceRefresh) {
        PagedResult result;
        // Page size is fixed at 20, so page 3 covers rows 41 to 60.
        PageInfo paging = new PageInfo(requestedPage, 20);

        if (!forceRefresh) {
            Object[] keys = CacheHolder.contactPointsKey(messageId, contactPointTypes, recipientFilter, gwbIndex, statusId, paging);
            result = (PagedResult) CacheHolder.get(keys);
        } else {
            Object[] keys = CacheHolder.contactPointsKey(messageId, contactPointTypes, recipientFilter, gwbIndex, statusId, paging);
            CacheHolder.invalidate(keys);
            result = null;
        }

        // The placeholder is hidden before the page is shown, so an empty page, cached or loaded,
        // shows it again.
        View emptyView = contactPointsView.findViewById(R.id.empty_list);
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        // Page 1 covers the screen with a progress message. Later pages only turn on the footer
        // cell's spinner, so loaded rows stay usable.
        if (result == null) {
            if (requestedPage == 1) {
                contactPointsView.showProgress(getResources().getString(R.string.loading_contact_points));
            } else {
                LoadingCell footerView = adapter.footerView;
                if (footerView != null) {
                    footerView.setLoadingVisible(true);
                }
            }

            Runnable task = new ActivityDataTask(this, paging, 1);
            // The fetch runs on its own thread, so the UI thread is not blocked while it waits.
            BackgroundExecutor.newThread(task).start();
        } else {
            onPageLoaded(result);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_contacts));

        // Builds the panel in code and inflates the layout into it. Each child view it needs is
        // then stored in its fields so its listeners can find them.
        StatusFilterView view = new StatusFilterView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.contact_points_statistics, view);
        }

        ToggleButton allButton = (ToggleButton) view.findViewById(R.id.all_button);
        view.allButton = allButton;

        ToggleButton deliveredButton = (ToggleButton) view.findViewById(R.id.delivered_button);
        view.deliveredButton = deliveredButton;

        ToggleButton pendingButton = (ToggleButton) view.findViewById(R.id.pending_button);
        view.pendingButton = pendingButton;

        ToggleButton failedButton = (ToggleButton) view.findViewById(R.id.failed_button);
        view.failedButton = failedButton;

        // The panel is the listener for all four status toggles and for row clicks.
        allButton.setOnCheckedChangeListener(view);
        deliveredButton.setOnCheckedChangeListener(view);
        pendingButton.setOnCheckedChangeListener(view);
        failedButton.setOnCheckedChangeListener(view);

        ListView listView = (ListView) view.findViewById(R.id.contact_points_list);
        view.statusList = listView;
        listView.setOnItemClickListener(view);

        contactPointsView = view;
        setContentView(view);

        dataSource = services.createAlertCall();

        StatusFilterView panelView = contactPointsView;
        panelView.getClass();
        // Set before any menu action or load runs, since onOptionsItemSelected reaches loadPage
        // through this field.
        panelView.activity = this;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras is used without a null check, so the intent must carry a bundle holding
        // MESSAGE_ID.
        messageId = extras.getString("MESSAGE_ID");

        String action = intent.getAction();
        View contentView = contactPointsView;
        // The state switcher is hidden when the intent has already chosen a single status, and
        // shown otherwise; the GWB case below hides it again.
        if (action.equals("com.obmerex.mobile.intent.action.SHOW_STATUS_CONTACT_POINTS")) {
            View stateSwitcher = contentView.findViewById(R.id.state_switcher_layout);
            stateSwitcher.setVisibility(View.GONE);
        } else {
            View stateSwitcher = contentView.findViewById(R.id.state_switcher_layout);
            stateSwitcher.setVisibility(View.VISIBLE);
        }

        // Voice shows one channel type and text shows five written channel types; any other action
        // leaves the type filter off.
        if (action.equalsIgnoreCase("com.obmerex.mobile.intent.action.SHOW_VOICE_CONTACT_POINTS")) {
            contactPointTypes = new Vector();
            contactPointTypes.add(ChannelType.VOICE);
        } else if (action.equalsIgnoreCase("com.obmerex.mobile.intent.action.SHOW_TEXT_CONTACT_POINTS")) {
            contactPointTypes = new Vector();
            contactPointTypes.add(ChannelType.EMAIL);
            contactPointTypes.add(ChannelType.SMS);
            contactPointTypes.add(ChannelType.TEXT);
            contactPointTypes.add(ChannelType.PIN);
            contactPointTypes.add(ChannelType.IM);
        } else {
            contactPointTypes = null;
        }

        if (action.equals("com.obmerex.mobile.intent.action.SHOW_GWB_CONTACT_POINTS")) {
            gwbIndex = intent.getIntExtra("GWB_INDEX", 0);
            contactPointsView.findViewById(R.id.state_switcher_layout).setVisibility(View.GONE);
        }

        if (action.equals("com.obmerex.mobile.intent.action.SHOW_STATUS_CONTACT_POINTS")) {
            statusId = intent.getIntExtra("STATUS_ID", 0);
        }

        // Created last, before the first onResume load, which appends into items and notifies
        // adapter.
        items = new Vector();
        adapter = new StatisticsAdapter(this, 0);
        contactPointsView.statusList.setAdapter(adapter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        StatusFilterView view = contactPointsView;
        view.getClass();
        inflater.inflate(R.menu.contact_points_statistics_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        StatusFilterView view = contactPointsView;

        int itemId = item.getItemId();
        // Refresh skips the cache and restarts at page 1; any other item is consumed with no
        // action.
        if (itemId == R.id.refresh) {
            ContactPointsStatisticsActivity activity = view.activity;
            activity.loadPage(1, true);
        } else {
            view.getClass();
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        StatusFilterView view = contactPointsView;
        view.getClass();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Setting page back to 1 makes every return to the screen reload from the first page, from
        // the cache when present.
        loadPage(page = 1, false);
    }
}
