/*
 * Shows the details of one contact chosen by the CONTACT_ID extra. onCreate inflates
 * contacts_list, hides its search bar and attaches an ActivityListAdapter to the list. onResume
 * calls loadContact(false) while no contact is held; loadContact tries the cache, then the
 * presenter's local lookup, and when both give nothing shows progress and starts an ActivityTask
 * on a new thread. showContact stores the result, sets the title, refreshes the adapter and
 * dismisses progress. Refresh from the options menu or the Menu-key dialog calls
 * loadContact(true).
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import executor.BackgroundExecutor;

import app.data.Recipient;
import app.messaging.GroupRepository;
import app.model.ResultCode;
import app.sync.ActivityListAdapter;
import app.sync.ActivityTask;
import app.sync.DialogActionListener;
import app.ui.BaseDialogView;
import app.ui.ListDialogView;

import cache.CacheHolder;

public class ContactDetailsActivity extends BaseActivity {
    @Override
    public final BaseDialogView getView() {
        return contactListView;
    }

    public ListDialogView contactListView;

    public long contactId;
    public GroupRepository presenter;
    public ActivityListAdapter adapter;
    public Recipient contact;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        // getExtras gives null when the intent has no extras, so a CONTACT_ID extra is required;
        // getLong gives 0 when that key is missing.
        contactId = bundle.getLong("CONTACT_ID");
        setTitle(getString(R.string.title_contact_details));
        presenter = services.createRecipientCall();
        ListDialogView view = new ListDialogView(this, 0);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.contacts_list, view);
        }

        EditText editText = (EditText) view.findViewById(R.id.edt_searchbar);
        editText.setVisibility(View.GONE);
        view.list = (ListView) view.findViewById(R.id.contact_list);
        view.list.setOnItemClickListener(view);
        contactListView = view;
        adapter = new ActivityListAdapter(this, 0);
        contactListView.activity = this;
        contactListView.list.setAdapter(adapter);
        setContentView(contactListView);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.contact_details_menu, menu);
        return true;
    }


    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item leads to loadContact(true), which reloads the contact.
        item.getItemId();
        ((ContactDetailsActivity) contactListView.activity).loadContact(true);
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // The Menu key opens a one-item dialog whose Refresh choice is handled by
        // DialogActionListener with code 1.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            BaseDialogView view = contactListView;
            CharSequence[] items = {"Refresh"};
            AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
            builder.setTitle(view.context.getString(R.string.menu_title));
            builder.setItems(items, new DialogActionListener(view, 1));
            builder.create().show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Sets the title as first name, last name and " - Contacts Details", then redraws the list and
     * closes the progress shown by loadContact.
     */
    public final void showContact(Recipient contact) {
        this.contact = contact;
        setTitle(this.contact.firstName + " " + this.contact.lastName + " - " + "Contacts Details");
        adapter.notifyDataSetChanged();
        contactListView.dismissProgress();
    }

    public final void loadContact(boolean refresh) {
        Recipient contact;
        if (!refresh) {
            // The cache key is three ResultCode constants plus the id narrowed to int; refresh
            // invalidates the same key.
            Object[] keys = { ResultCode.CODE_2, ResultCode.CODE_3, ResultCode.CODE_5, (int) contactId };
            contact = (Recipient) CacheHolder.get(keys);
        } else {
            contact = null;
            Object[] keys = { ResultCode.CODE_2, ResultCode.CODE_3, ResultCode.CODE_5, (int) contactId };
            CacheHolder.invalidate(keys);
        }
        // The local lookup is skipped on refresh; an exception there leaves contact null, so the
        // background load below starts.
        if (contact == null && !refresh) {
            try {
                contact = presenter.getLocalContactDetails(contactId, SWNApplication.session);
            } catch (Exception e) {
            }
        }
        // With no contact from cache or local lookup, and always on refresh, progress is shown and
        // an ActivityTask fetches the contact on a new thread.
        if (contact == null) {
            contactListView.showProgress(getResources().getString(R.string.loading_contact_details));
            BackgroundExecutor.newThread(new ActivityTask(this, 0)).start();
        } else {
            showContact(contact);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Loads only while no contact is held, so returning to the screen keeps the contact
        // already shown.
        if (contact == null) {
            loadContact(false);
        }
    }
}
