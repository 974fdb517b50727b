/*
 * Lists sent or draft messages, grouped into titled sections, 20 per page. onResume loads page 1
 * from CacheHolder when it is cached, or through an ActivityDataTask on a background thread.
 * showMessages merges each page into a SimpleSectionedAdapter and appends to an existing section
 * when its title continues. After a fresh login the same method checks the stored sync time and
 * the local groups to prompt for a sync. The options menu opens other screens, switches to offline
 * mode or logs out, and the shared AppState.offline flag sends this screen back to login when it
 * resumes.
 */
package com.obmerex.mobile.activities;

import app.log.LogSender;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import app.adapters.MessagesHistoryAdapter;
import app.adapters.SimpleSectionedAdapter;
import app.cell.LoadingCell;
import app.data.SendRecord;
import app.messaging.GroupRepository;
import app.messaging.MessageService;
import app.messaging.UserSettingsStore;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.model.SimpleMessage;
import app.sync.ActivityDataTask;
import app.ui.BaseDialogView;
import app.ui.MessagesHistoryView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import java.util.Date;
import java.util.Vector;

import executor.BackgroundExecutor;

import app.state.AppState;

import cache.CacheHolder;

/**
 * Activity shows list of finished or draft messages.
 */
public class MessagesHistoryActivity extends BaseActivity
{
    /**
     * Page numbers start at INITIAL_INDEX + 1, so pageIndex equal to INITIAL_INDEX means no page
     * number has been advanced.
     */
    public static final int INITIAL_INDEX = 0;

    public MessagesHistoryView historyView;
    /**
     * Compared with INITIAL_INDEX in onResume. This class never changes it, so each resume calls
     * loadMessages(1, false).
     */
    public int pageIndex = INITIAL_INDEX;
    /**
     * Set from the JUST_LOGGED_IN extra and cleared inside the first showMessages call, so the
     * sync check runs once.
     */
    public boolean justLoggedIn;
    /**
     * Must be true for either sync prompt to appear.
     */
    public boolean checkSync = false;
    /**
     * Set when a page request starts; while it is true, the new-message menu item does nothing.
     */
    public boolean loading = false;

    public MessageService dataStore;
    public UserSettingsStore syncManager;
    public GroupRepository groupRepository;

    public BaseDialogView getView()
    {
        return historyView;
    }

    /**
     * A null result skips the list update but still runs the sync check below.
     */
    public void showMessages(PagedResult result)
    {
        MessagesHistoryView view = this.historyView;
        if (result != null) {
            view.history = result;
            Vector items = result.items;
            // A missing adapter or a first page starts a new adapter, so a refresh replaces the
            // list instead of appending to it.
            if (view.adapter == null || result.paging.pageNumber == 1) {
                Context context = view.context;
                view.adapter = new SimpleSectionedAdapter(context);
                view.messagesList.setAdapter(view.adapter);
            }
            int lastAppended;
            // Example: the sections hold A, and the page brings A, A, B. The two A items join the
            // existing A section, lastAppended becomes 1, and the grouping below starts at index 2
            // with B.
            if (view.adapter.sections.size() != 0 && items.size() > 0
                    && view.adapter.sections.containsKey(view.getSectionTitle((SimpleMessage) items.get(0)))) {
                // Leading messages continue the section that is already shown.
                String title = view.getSectionTitle((SimpleMessage) items.get(0));
                MessagesHistoryAdapter section = (MessagesHistoryAdapter) view.adapter.sections.get(view.getSectionTitle((SimpleMessage) items.get(0)));
                lastAppended = 0;
                for (int i = 0; i < items.size(); i++) {
                    SimpleMessage message = (SimpleMessage) items.get(i);
                    if (!title.equalsIgnoreCase(view.getSectionTitle(message))) {
                        break;
                    }
                    section.messages.add(message);
                    lastAppended = i;
                }
            } else {
                // -1 makes the grouping loop start at index 0 when the page does not continue an
                // existing section.
                lastAppended = -1;
            }
            // Group the remaining messages into new sections by title.
            String title = "";
            // The title starts empty, so the first remaining item always opens a section. A
            // section is registered only when the title changes or after the loop, which keeps
            // headers and sections in the same order. Titles are compared ignoring case.
            MessagesHistoryAdapter section = null;
            for (int i = lastAppended + 1; i < items.size(); i++) {
                SimpleMessage message = (SimpleMessage) items.get(i);
                if (!title.equalsIgnoreCase(view.getSectionTitle(message))) {
                    if (section != null) {
                        SimpleSectionedAdapter adapter = view.adapter;
                        adapter.headerAdapter.add(title);
                        adapter.sections.put(title, section);
                    }
                    title = view.getSectionTitle(message);
                    Context context = view.context;
                    section = new MessagesHistoryAdapter();
                    section.context = context;
                    section.messages = new Vector<>();
                }
                section.messages.add(message);
            }
            if (section != null) {
                SimpleSectionedAdapter adapter = view.adapter;
                adapter.headerAdapter.add(title);
                adapter.sections.put(title, section);
            }
            // The loading footer stays only while more pages exist and this page was not empty.
            view.adapter.showFooter = !result.isLastPage() && items.size() != 0;
            view.adapter.notifyDataSetChanged();
        }

        // Show sync needed message if required.
        if (justLoggedIn) {
            SendRecord record = syncManager.loadUserSettings(SWNApplication.session);
            long timestamp = record.timestamp;
            Date delta = new Date(timestamp);
            Date syncExpiration = (Date) delta.clone();
            // Expiry is the last sync time plus record.state hours. Date normalises overflowing
            // hours into days, so 22:00 plus 5 becomes 03:00 the next day.
            syncExpiration.setHours(delta.getHours() + record.state);
            int groupsExists = 0;
            try {
                // Requests a one-item page only to learn whether any local group exists. Any
                // exception leaves the count at 0, which counts as needing a sync.
                groupsExists = this.groupRepository.getLocalGroups(null, null, new PageInfo(1, 1), SWNApplication.session).items.size();
            } catch (Exception ex) {
                //no contacts, ignore
            }

            // Got here after login.
            justLoggedIn = false;
            // && binds tighter than ||, so this means (no sync time and checkSync) or (no groups
            // and checkSync). The expiry check is reached only when this first prompt is not
            // shown.
            if (record.timestamp <= 0L && checkSync || groupsExists == 0 && checkSync) {
                String msg = getResources().getString(R.string.sync_required);
                historyView.showConfirmation(msg);
            } else if (syncExpiration.compareTo(new Date()) < 0 && checkSync) {
                String msg = getResources().getString(R.string.sync_expired);
                historyView.showConfirmation(msg);
            }
        }
    }

    /**
     * The page size is fixed at 20. Without forceReload, the cache is read under a key built from
     * CODE_1 and the page. With it, all CODE_1 entries are invalidated first, so the request
     * always goes to the server.
     */
    public void loadMessages(int index, final boolean forceReload)
    {
        final PageInfo paging = new PageInfo(index, 20);
        PagedResult result = null;
        if (!forceReload) {
            Object key[] = new Object[]{ResultCode.CODE_1};
            key = CacheHolder.pageKey(key, paging);
            result = (PagedResult) CacheHolder.get(key);
        } else {
            CacheHolder.invalidate(new Object[]{ResultCode.CODE_1});
        }
        if (result == null) {
            // No data for page is cached, request it from server.
            if (index == INITIAL_INDEX + 1) {
                historyView.showProgress(getResources().getString(R.string.loading_massages));
                loading = true;
            } else {
                LoadingCell cell = historyView.adapter.footerView;
                if (cell != null) {
                    cell.setLoadingVisible(true);
                }
                loading = true;
            }
            // The task receives this activity and the page, and delivers its result through them.
            BackgroundExecutor.newThread(new ActivityDataTask(this, paging, 8)).start();
        } else {
            // Data found, show it in the view.
            showMessages(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle("Message History");
        dataStore = services.createAlertCall();
        syncManager = services.createSettingsCall();
        groupRepository = services.createRecipientCall();

        Context context = this;
        MessagesHistoryView view = new MessagesHistoryView(context);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.messages_history_view, view);
        }
        view.footer = (LinearLayout) view.findViewById(R.id.lay_Features);
        ListView messagesList = (ListView) view.findViewById(R.id.messages_list);
        view.messagesList = messagesList;
        messagesList.setVerticalFadingEdgeEnabled(false);
        messagesList.setOnItemClickListener(view);
        // The adapter is assigned to the view and to the list in one expression, so showMessages
        // later finds a non-null adapter.
        messagesList.setAdapter(view.adapter = new SimpleSectionedAdapter(context));
        messagesList.setOnItemSelectedListener(view);
        Resources resources = view.getResources();
        Button sendButton = (Button) view.findViewById(R.id.send_button);
        view.sendButton = sendButton;
        sendButton.setOnClickListener(view);
        // MULTIPLY tints the existing button backgrounds with the colour resources instead of
        // replacing them.
        Drawable background = sendButton.getBackground();
        int color = resources.getColor(R.color.send_message_button_color);
        PorterDuff.Mode mode = PorterDuff.Mode.MULTIPLY;
        background.setColorFilter(color, mode);
        Button scenarioButton = (Button) view.findViewById(R.id.scenario_button);
        scenarioButton.setOnClickListener(view);
        scenarioButton.getBackground().setColorFilter(resources.getColor(R.color.scenario_button_color1), mode);
        // allLoaded starts true, so the back key is intercepted only after something sets it to
        // false.
        view.allLoaded = true;
        historyView = view;
        historyView.activity = this;

        justLoggedIn = getIntent().getBooleanExtra("JUST_LOGGED_IN", false);
        setContentView(historyView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        MessagesHistoryView view = this.historyView;
        inflater.inflate(R.menu.message_history_menu, menu);
        // The contact list item is visible only once onResume has set loadingMore; the check runs
        // here and again in onPrepareOptionsMenu before each display.
        menu.findItem(R.id.contact_list).setVisible(view.loadingMore);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When allLoaded is false, back is consumed once to show the footer again; the
                // next press falls through to the default handling.
                if (!historyView.allLoaded) {
                    historyView.allLoaded = true;
                    historyView.footer.setVisibility(View.VISIBLE);
                    return true;
                }
        }
        return super.onKeyDown(keyCode, msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        MessagesHistoryView view = this.historyView;
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            view.activity.loadMessages(1, true);
        } else if (itemId == R.id.new_message) {
            MessagesHistoryActivity owner = view.activity;
            if (!owner.loading) {
                // A fresh id from AppState goes to the group selection screen as MESSAGE_ID.
                // Nothing happens while a page is loading.
                String newMessageId = AppState.newId();
                owner.startActivity(new Intent(owner, SelectGroupsActivity.class).putExtra("MESSAGE_ID", newMessageId));
            }
        } else if (itemId == R.id.contact_list) {
            Context owner = view.activity;
            owner.startActivity(GroupsListActivity.createIntent(owner, false, false));
        } else if (itemId == R.id.settings) {
            Context owner = view.activity;
            owner.startActivity(new Intent(owner, UserSettingsActivity.class));
        } else if (itemId == R.id.ims_console) {
            Context owner = view.activity;
            owner.startActivity(new Intent("com.obmerex.mobile.intent.action.IMS_CONSOLE"));
        } else if (itemId == R.id.privacy_policy) {
            Context owner = view.activity;
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://company.example/privacy-statement/"));
            if (intent.resolveActivity(owner.getPackageManager()) != null) {
                owner.startActivity(intent);
            } else {
                Toast.makeText(owner, "Web browser not found", Toast.LENGTH_SHORT).show();
            }
        } else if (itemId == R.id.work_offline) {
            // Setting the shared offline flag before finishing makes the login screen forward to
            // the groups list when it resumes.
            AppState.offline = true;
            MessagesHistoryActivity owner = view.activity;
            owner.startActivity(GroupsListActivity.createIntent(owner, false, false));
            owner.finish();
        } else if (itemId == R.id.logout) {
            MessagesHistoryActivity owner = view.activity;
            // Because newIntent uses CLEAR_TOP, this brings back the existing login screen when it
            // is still in the task.
            owner.startActivity(LoginViewActivity.newIntent(owner));
            owner.finish();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MessagesHistoryView view = this.historyView;
        menu.findItem(R.id.contact_list).setVisible(view.loadingMore);
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (AppState.offline) {
            // Offline mode is on, go back to login screen.
            startActivity(LoginViewActivity.newIntent(this));
            finish();
            finish();
        } else {
            if (pageIndex == INITIAL_INDEX) {
                // Requests page 1, from the cache unless a refresh has invalidated it.
                loadMessages(pageIndex + 1, false);
            }

            try {
                // The session intent must be a LogSender. The send button is shown only when the
                // intent contains both SEND_MSG and ANDROID_SEND_MSG, ignoring case. Any
                // exception, such as a failed cast, leaves the button's visibility and loadingMore
                // unchanged.
                LogSender sender = (LogSender) SWNApplication.session.intent;
                boolean sendFromAndroids = false;
                if (sender.containsIgnoreCase("SEND_MSG")) {
                    sender = (LogSender) SWNApplication.session.intent;
                    sendFromAndroids = sender.containsIgnoreCase("ANDROID_SEND_MSG")
                            && sender.containsIgnoreCase("SEND_MSG");
                }
                View buttonsBar = historyView.sendButton;

                if (sendFromAndroids) {
                    buttonsBar.setVisibility(View.VISIBLE);
                } else {
                    buttonsBar.setVisibility(View.GONE);
                }
                // Set only when the block above succeeds; it makes the contact list menu item
                // visible.
                historyView.loadingMore = true;
            } catch (Exception ex) {
                ex.toString();
            }
        }
    }
}
