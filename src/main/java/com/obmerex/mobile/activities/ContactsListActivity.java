/*
 * Lists the contacts of one address book group, 20 per page, and can narrow them by full name from
 * a search intent. Loading is chained: each page that is not the last makes onContactsLoaded ask
 * for the next, so the whole group ends up in contacts. While initialLoad holds, pages come
 * synchronously from a local query. The first local miss or error clears that flag, and every
 * later page goes through an ActivityDataTask on a background thread. onCreate sets page to 0 so
 * that only the first onResume starts loading.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import executor.BackgroundExecutor;

import app.messaging.GroupRepository;

import app.model.PageInfo;
import app.model.PagedResult;

import app.sync.ActivityDataTask;
import app.sync.ActivityListAdapter;
import app.sync.DialogActionListener;

import app.ui.BaseDialogView;
import app.ui.ContactsListPanel;
import app.ui.SearchTextWatcher;

import java.util.Hashtable;
import java.util.Vector;

public class ContactsListActivity extends BaseActivity {

    public ContactsListPanel contentView;
    public ActivityListAdapter adapter;

    /**
     * Filled in step with loadedContacts: page 1 clears both, and every page appends the same rows
     * to both.
     */
    public Vector contacts;
    public Vector matchedContacts;
    public Vector loadedContacts;

    public long groupId;
    public String groupName;
    /**
     * Page last requested; 0 until the first resume starts loading.
     */
    public int page;
    public boolean loadingMore;
    /**
     * True until a local query returns nothing or throws. After that it stays false for this
     * activity, so every later load, searches included, uses the background task.
     */
    public boolean initialLoad;
    /**
     * Search filter passed with each query; null lists the whole group.
     */
    public Hashtable searchParams = null;
    public int queryLength = 0;

    public GroupRepository contactService;

    @Override
    public final BaseDialogView getView() {
        return contentView;
    }

    /**
     * Appends one page and, unless it is the last, asks for the next one. With 45 contacts, pages
     * 1 and 2 bring 20 each and page 3 brings the last 5, so three calls fill both vectors with 45
     * rows. A null result is ignored.
     */
    public final void onContactsLoaded(PagedResult result) {
        if (result == null) return;

        Vector items = result.items;

        if (result.paging.pageNumber == 1) {
            // A search that finds nothing on page 1 shows the toast, drops the filter, clears the
            // visible rows and stops. The next load therefore lists the whole group again.
            if (searchParams != null && items.size() == 0) {
                Toast toast = contentView.toast;
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                searchParams = null;
                ((ContactsListActivity) adapter.host).contacts.clear();
                BaseAdapter listAdapter = adapter;
                listAdapter.getClass();
                listAdapter.notifyDataSetChanged();
                loadingMore = false;
                contentView.dismissProgress();
                return;
            }

            // Any other first page replaces what was shown before.
            contacts.clear();
            loadedContacts.clear();
        }

        if (result.isLastPage()) {
            contentView.dismissProgress();
            for (Object item : items) {
                contacts.add(item);
                loadedContacts.add(item);
            }
            BaseAdapter listAdapter = adapter;
            listAdapter.getClass();
            listAdapter.notifyDataSetChanged();
            loadingMore = false;
        } else {
            for (Object item : items) {
                contacts.add(item);
                loadedContacts.add(item);
            }
            BaseAdapter listAdapter = adapter;
            listAdapter.getClass();
            listAdapter.notifyDataSetChanged();
            loadingMore = false;

            // page is advanced before the call so it matches the request being made.
            int nextPage = page + 1;
            page = nextPage;
            loadPage(nextPage, false);
        }
    }

    public final void loadPage(int pageNumber, boolean forceRefresh) {
        // Recorded first so the chained next-page step in onContactsLoaded counts on from this
        // page.
        page = pageNumber;
        PageInfo pageInfo = new PageInfo(pageNumber, 20);

        if (initialLoad) {
            PagedResult result = null;
            Exception localError = null;
            try {
                // The local query passes no selection; searchParams narrows it as it does the
                // background fetch.
                result = contactService.getLocalBriefRecipients(groupId, null, searchParams, pageInfo, SWNApplication.session);
            } catch (Exception e) {
                localError = e;
            }

            // Local data is used only when the query succeeds with at least one row. An empty page
            // or any exception falls through to the background fetch for the same page.
            boolean hasResults = result != null && result.items.size() != 0 && localError == null;
            if (hasResults) {
                onContactsLoaded(result);
            } else {
                initialLoad = false;
                // This recursion runs only once, since initialLoad is now false and the call takes
                // the other branch.
                loadPage(pageNumber, forceRefresh);
            }
        } else {
            if (pageNumber == 1) {
                contentView.showProgress(getResources().getString(R.string.loading_contacts));
            } else {
                BaseAdapter listAdapter = adapter;
                listAdapter.getClass();
            }

            Runnable task = new ActivityDataTask(this, pageInfo, 2);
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
        groupName = extras.getString("GROUP_NAME");
        contactService = services.createRecipientCall();

        setTitle(groupName + " - Address Book");

        Context context = this;
        ContactsListPanel panel = new ContactsListPanel(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        panel.setLayoutParams(params);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.contacts_list, panel);
        }

        EditText searchField = (EditText) panel.findViewById(R.id.edt_searchbar);
        panel.searchField = searchField;

        ListView listView = (ListView) panel.findViewById(R.id.contact_list);
        panel.listView = listView;
        listView.setOnItemClickListener(panel);
        listView.setOnItemSelectedListener(panel);

        // A single toast is built here and reused, so onKeyDown can cancel whichever one is
        // showing.
        Toast toast = Toast.makeText(context, "No Contacts Found", Toast.LENGTH_SHORT);
        panel.toast = toast;

        SearchTextWatcher watcher = new SearchTextWatcher(panel, 0);
        searchField.addTextChangedListener(watcher);

        contentView = panel;
        contacts = new Vector();
        matchedContacts = new Vector();
        loadedContacts = new Vector();
        adapter = new ActivityListAdapter(this, 1);

        ContactsListPanel contentView = this.contentView;
        contentView.getClass();
        contentView.activity = this;

        contentView.listView.setAdapter(adapter);
        setContentView(contentView);

        // Together these make the first onResume start a local load of page 1.
        initialLoad = true;
        page = 0;
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        ContactsListPanel view = contentView;
        view.getClass();
        inflater.inflate(R.menu.contacts_list_menu, menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key press clears the search text and hides the toast before the normal handling.
        EditText searchField = contentView.searchField;
        searchField.setText("");
        contentView.toast.cancel();
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens a one-item dialog offering Refresh, and the key-up is consumed here.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            BaseDialogView dialogView = this.contentView;
            CharSequence[] titles = new CharSequence[1];
            titles[0] = "Refresh";

            AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.context);
            builder.setTitle(dialogView.context.getString(R.string.menu_title));
            builder.setItems(titles, new DialogActionListener(dialogView, 2));
            builder.create().show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A search restarts at page 1 with the query as the FullName filter.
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
        ContactsListPanel panel = contentView;

        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            ListView listView = panel.listView;
            // Refresh scrolls back to the top and reloads from page 1.
            listView.setSelection(0);

            ContactsListActivity activity = (ContactsListActivity) panel.activity;
            activity.loadPage(1, true);
        } else {
            panel.getClass();
        }
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        ContactsListPanel view = contentView;
        view.getClass();
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Only the first resume loads; coming back later keeps the rows already shown.
        if (page == 0) {
            int nextPage = page + 1;
            page = nextPage;
            loadPage(nextPage, false);
        }
    }
}
