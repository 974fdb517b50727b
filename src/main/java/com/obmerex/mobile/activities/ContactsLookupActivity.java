/*
 * Lets the user pick recipients in one group for one message. The group's contacts are listed 20
 * per page, and each row is marked when it is already selected for that message. Paging is chained
 * as in the address book list: a synchronous local query while initialLoad holds, a background
 * ActivityDataTask after that, and each non-last page asking for the next. Selection edits are
 * kept as two id lists, addedIds and removedIds, alongside the count passed in the intent, and
 * totalCount combines them. The selected-only menu item rebuilds selectedIds from the stored
 * selection plus those edits and reloads, passing the ids to the local query.
 */
package com.obmerex.mobile.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import app.log.Trace;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.core.SelectionManager;

import executor.BackgroundExecutor;

import app.messaging.GroupRepository;
import app.messaging.MessageService;

import app.model.DelegatingInfo;
import app.model.ItemInfo;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;

import app.sync.ActivityDataTask;
import app.sync.MixedListAdapter;
import app.sync.ReportUtils;

import app.task.BackgroundTask;

import app.ui.BaseDialogView;
import app.ui.SearchTextWatcher;
import app.ui.SelectionView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class ContactsLookupActivity extends BaseActivity {

    public SelectionView contentView;
    public MixedListAdapter adapter;

    /**
     * Wrapped rows shown in the list; loadedRecipients receives the same rows.
     */
    public Vector recipients;
    public Vector matchedRecipients;
    public Vector loadedRecipients;

    public long groupId;
    public String groupName;
    public String messageId;
    /**
     * Static, so it is shared by every instance and the latest onCreate overwrites it.
     */
    public static int selectedRecipientsCount;

    /**
     * 0 until the first resume starts loading; afterwards, the page last requested.
     */
    public int page = 0;
    /**
     * Ids handed to the local query; null except in selected-only mode.
     */
    public Vector selectedIds = null;
    public Hashtable searchParams = null;
    public int queryLength = 0;

    /**
     * Ids added or removed on this screen relative to the stored selection. They feed both
     * totalCount and the selected-only list.
     */
    public final ArrayList addedIds = new ArrayList();
    public final ArrayList removedIds = new ArrayList();
    public boolean loadingMore;
    public boolean initialLoad;

    public MessageService dataProvider;
    public GroupRepository contactService;

    @Override
    public final BaseDialogView getView() {
        return contentView;
    }

    /**
     * Searches selectedIds in order by numeric value. Each entry is turned into a string and
     * parsed as a Long, so the string "7" and the Long 7 both match 7. Entries that do not parse
     * are skipped. Returns the index of the first match, or -1 if none matches. selectedIds must
     * be non-null.
     */
    public final int indexOfId(Long targetId) {
        for (int i = 0; i < selectedIds.size(); i++) {
            try {
                Object item = selectedIds.get(i);
                Long itemId = Long.valueOf(String.valueOf(item));
                Long searchId = targetId;
                if (itemId.longValue() == searchId.longValue()) {
                    return i;
                }
            } catch (Exception e) {
                BackgroundTask.instance.getClass();
            }
        }
        return -1;
    }

    /**
     * Selected total after this screen's edits: 5 passed in, 2 added and 1 removed gives 6.
     */
    public final int totalCount() {
        return selectedRecipientsCount + addedIds.size() - removedIds.size();
    }

    /**
     * Turns one page of ItemInfo rows into DelegatingInfo wrappers, then merges them as the
     * address book list does. Page 1 replaces the list, later pages append, and a page that is not
     * the last triggers the next one.
     */
    public final void onRecipientsLoaded(PagedResult result) {
        if (result == null) return;

        MessageService messageService = dataProvider;
        Session connection = SWNApplication.session;
        String msgId = messageId;
        long grpId = groupId;

        Vector items = result.items;

        messageService.getClass();

        // Mark the loaded recipients that are already selected for this message
        Hashtable cacheKey = new Hashtable();
        // The call's parameters go into a table for Trace.enter; a null message id is entered as
        // the text "null".
        cacheKey.put("Session", connection);
        String messageIdStr = msgId;
        if (messageIdStr == null) {
            messageIdStr = "null";
        }
        cacheKey.put("messageId", messageIdStr);
        cacheKey.put("groupId", new Long(grpId));
        String initType = MessageService.class.getName();
        Trace.enter(initType, "getSelectableRecipients", cacheKey);

        BackgroundTask.markStart();

        Vector filteredResults = new Vector();
        // Stored selection for this group, session binder and message, read again for each page.
        Vector selectedIdList = SelectionManager.getSelectedRecipients(grpId, (String) connection.binder, msgId);

        for (int i = 0; i < items.size(); i++) {
            ItemInfo item = (ItemInfo) items.elementAt(i);
            Long itemTimestamp = new Long(item.getTimestamp());
            DelegatingInfo delegatingInfo = new DelegatingInfo();
            delegatingInfo.delegate = item;

            // A row is enabled when its timestamp, boxed as a Long, equals a stored entry. Because
            // the test is the entry's equals against a Long, a String or Integer entry of the same
            // value does not match.
            for (int j = 0; j < selectedIdList.size(); j++) {
                boolean isSelected = selectedIdList.elementAt(j).equals(itemTimestamp);
                if (isSelected) {
                    delegatingInfo.enabled = true;
                    break;
                }
            }
            filteredResults.addElement(delegatingInfo);
        }

        ReportUtils.report("getSelectableRecipients", MessageService.class);

        // The wrapped rows replace the page's items, so every step below works on wrappers.
        result.items = filteredResults;

        if (result.paging.pageNumber == 1) {
            // An empty first page from a search shows a toast and drops the filter. Unlike a
            // normal first page, it leaves the rows already shown in place.
            if (searchParams != null && filteredResults.size() == 0) {
                Toast.makeText(this, R.string.empty_search, Toast.LENGTH_SHORT).show();
                searchParams = null;
                loadingMore = false;
                contentView.dismissProgress();
                return;
            }
            recipients.clear();
            loadedRecipients.clear();
        }

        if (result.isLastPage()) {
            for (Object item : filteredResults) {
                recipients.add(item);
                loadedRecipients.add(item);
            }
            BaseAdapter listAdapter = adapter;
            listAdapter.getClass();
            listAdapter.notifyDataSetChanged();
            loadingMore = false;
            contentView.dismissProgress();
        } else {
            for (Object item : filteredResults) {
                recipients.add(item);
                loadedRecipients.add(item);
            }
            BaseAdapter listAdapter = adapter;
            listAdapter.getClass();
            listAdapter.notifyDataSetChanged();
            loadingMore = false;

            // Chained as in the address book list: with 30 contacts, page 1 brings 20 and asks for
            // page 2, which brings the last 10.
            int nextPage = page + 1;
            page = nextPage;
            loadPage(nextPage, false);
        }
    }

    public final void loadPage(int pageNumber, boolean forceRefresh) {
        page = pageNumber;
        PageInfo pageInfo = new PageInfo(pageNumber, 20);

        if (initialLoad) {
            PagedResult result = null;
            Exception localError = null;
            try {
                // selectedIds goes into the local query, so selected-only mode affects this path.
                result = contactService.getLocalBriefRecipients(groupId, selectedIds, searchParams, pageInfo, SWNApplication.session);
            } catch (Exception e) {
                localError = e;
            }

            // Only a successful, non-empty local page is used. Anything else clears initialLoad
            // and reruns this page through the background task.
            boolean hasResults = result != null && result.items.size() != 0 && localError == null;
            if (hasResults) {
                onRecipientsLoaded(result);
            } else {
                initialLoad = false;
                loadPage(pageNumber, forceRefresh);
            }
        } else {
            if (pageNumber == 1) {
                contentView.showProgress(getResources().getString(R.string.loading_contacts));
            } else {
                BaseAdapter listAdapter = adapter;
                listAdapter.getClass();
            }

            Runnable task = new ActivityDataTask(this, pageInfo, 3);
            // The fetch runs on its own thread, so the UI thread is not blocked.
            BackgroundExecutor.newThread(task).start();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        groupId = extras.getLong("GROUP_ID");
        messageId = extras.getString("MESSAGE_ID");
        groupName = extras.getString("GROUP_NAME");
        contactService = services.createRecipientCall();
        dataProvider = services.createAlertCall();

        Bundle extras2 = intent.getExtras();
        // The count arrives as a long extra and is cast to int.
        selectedRecipientsCount = (int) extras2.getLong("SELECTED_RECIPIENTS_COUNT");

        setTitle(groupName + " - Contacts");
        // The starting count is set as the result code before any selection change is made.
        setResult(selectedRecipientsCount);

        Context context = this;
        // Starts with nothing counted and the full list rather than selected-only mode; the real
        // count is set at the end of onCreate.
        SelectionView listener = new SelectionView(context, 0);
        listener.selectedCount = 0;
        listener.selectedOnly = false;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        listener.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.contacts_lookup, listener);
        }

        EditText searchEdit = (EditText) listener.findViewById(R.id.edt_searchbar);
        listener.searchEdit = searchEdit;

        ListView listView = (ListView) listener.findViewById(R.id.contacts_list);
        listener.listView = listView;
        listView.setOnItemClickListener(listener);
        listView.setOnItemSelectedListener(listener);

        TextView selectedCountText = (TextView) listener.findViewById(R.id.selected_count_textview);
        // The dateLabel field holds the selected-count text view.
        listener.dateLabel = selectedCountText;

        Button doneButton = (Button) listener.findViewById(R.id.done_button);
        // The panel also handles the Done button.
        doneButton.setOnClickListener(listener);

        Toast toast = Toast.makeText(context, "No Contacts Found", Toast.LENGTH_SHORT);
        listener.toast = toast;

        SearchTextWatcher textWatcher = new SearchTextWatcher(listener, 1);
        searchEdit.addTextChangedListener(textWatcher);

        contentView = listener;
        recipients = new Vector();
        matchedRecipients = new Vector();
        loadedRecipients = new Vector();
        adapter = new MixedListAdapter(this, this, 0);

        SelectionView contentView = this.contentView;
        contentView.getClass();
        contentView.activity = this;

        contentView.listView.setAdapter(adapter);

        setContentView(contentView);

        // Makes the first onResume start a local load of page 1.
        initialLoad = true;
        page = 0;

        SelectionView contentView2 = this.contentView;
        int selectedCount = selectedRecipientsCount;
        contentView2.selectedCount = selectedCount;
        // Shows the count passed in the intent.
        contentView2.dateLabel.setText(String.valueOf(selectedCount));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        SelectionView listener = contentView;
        listener.getClass();
        inflater.inflate(R.menu.contacts_lookup_menu, menu);
        // The panel adjusts the menu after inflation, and again before each showing through
        // onPrepareOptionsMenu.
        listener.prepareMenu(menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press clears the search text and hides the toast before the normal handling.
        EditText searchEdit = contentView.searchEdit;
        searchEdit.setText("");
        contentView.toast.cancel();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search restarts at page 1 with the query as the FullName filter, keeping any
        // selected-only ids.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            searchParams = new Hashtable();
            searchParams.put("FullName", query);
            page = 1;
            loadPage(1, true);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        SelectionView listener = contentView;

        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            ListView listView = listener.listView;
            listView.setSelection(0);

            ContactsLookupActivity activity = (ContactsLookupActivity) listener.activity;
            activity.loadPage(1, true);
        } else if (itemId == R.id.selected_only) {
            ContactsLookupActivity activity = (ContactsLookupActivity) listener.activity;
            activity.page = 1;

            SelectionView selectionListener = activity.contentView;
            // Leaving the mode drops the id filter, so the next load lists the whole group.
            if (selectionListener.selectedOnly) {
                activity.selectedIds = null;
                selectionListener.selectedOnly = false;
            } else {
                MessageService service = activity.dataProvider;
                Session connection = SWNApplication.session;
                String msgId = activity.messageId;
                long grpId = activity.groupId;

                service.getClass();
                // Starts from the stored selection and applies this screen's edits: stored [3, 5]
                // with 5 removed and 8 added gives [3, 8]. Removals drop only ids that are
                // present, and additions skip ids already there, so nothing is doubled.
                Vector selectedList = SelectionManager.getSelectedRecipients(grpId, (String) connection.binder, msgId);
                activity.selectedIds = selectedList;

                ArrayList removedList = activity.removedIds;
                for (int i = 0; i < removedList.size(); i++) {
                    Long removedId = (Long) removedList.get(i);
                    removedId.getClass();
                    int index = activity.indexOfId(removedId);
                    if (index != -1) {
                        activity.selectedIds.remove(index);
                    }
                }

                ArrayList addedList = activity.addedIds;
                for (int i = 0; i < addedList.size(); i++) {
                    Long addedId = (Long) addedList.get(i);
                    addedId.getClass();
                    int index = activity.indexOfId(addedId);
                    if (index == -1) {
                        activity.selectedIds.add(addedId);
                    }
                }
                activity.contentView.selectedOnly = true;
            }

            // page is 1 here, so the list is rebuilt from the first page.
            int page = activity.page;
            activity.loadPage(page, false);
        } else {
            listener.getClass();
        }

        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        SelectionView listener = contentView;
        listener.prepareMenu(menu);
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the first resume loads; later resumes keep the current rows and selection state.
        if (page == 0) {
            int nextPage = page + 1;
            page = nextPage;
            loadPage(nextPage, false);
        }
    }
}
