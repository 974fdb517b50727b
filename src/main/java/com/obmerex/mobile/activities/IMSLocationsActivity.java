/*
 * Shows a list of locations and hands the one picked back to the activity that started it. On each
 * resume, loadLocations reads the list from CacheHolder under the key {ResultCode.LOCATIONS}. On a
 * miss it shows a progress message and starts ActivityTask in a background thread; on a hit it
 * stores the list in items and notifies the adapter. The menu key opens a dialog with Add New and
 * Refresh, and the options menu runs a forced reload or the add-location dialog. The
 * ListDialogView, the adapter and the background task each get this activity and the number 3, and
 * the view's activity field points back here.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import app.data.Group;
import app.messaging.ImsConnection;
import app.model.Displayable;
import app.model.ResultCode;
import app.sync.ActivityListAdapter;
import app.sync.ActivityTask;
import app.sync.DialogActionListener;
import app.ui.BaseDialogView;
import app.ui.ListDialogView;

import executor.BackgroundExecutor;
import cache.CacheHolder;

import java.util.Vector;

/**
 * Activity for managing location facilities.
 */
public class IMSLocationsActivity extends BaseActivity {

    public static final int DEFAULT_INDEX = 0;

    /** User action handling */
    public ListDialogView view;
    /** Request context holding the caller's ID */
    public Group task;

    /** Local data copy for ListView */
    public Vector items;
    /** Context specific adapter for top ListView */
    public ActivityListAdapter adapter;

    /** IMS Messaging system */
    public ImsConnection repository;

    /**
     * Method from BaseActivity that updates a child activity's view.
     * @return The view controller object.
     */
    @Override
    public final BaseDialogView getView() {
        // BaseActivity reaches the list view through this; it is null until onCreate builds it.
        return view;
    }

    /**
     * Retrieve a list of Locations.
     * @param refresh If true, we don't check the Cache.
     */
    public final void loadLocations(boolean refresh) {
        // Both branches build the same one-element key. With refresh true the entry is invalidated
        // and result stays null, so a call like loadLocations(true) from the Refresh item always
        // goes to the background task and never reuses the cached list.
        Object[] params;
        Vector result = null;

        if (refresh == false) {
            params = new Object[] { ResultCode.LOCATIONS };
            result = (Vector)CacheHolder.get(params);
        } else {
            params = new Object[] { ResultCode.LOCATIONS };
            CacheHolder.invalidate(params);
        }
        if (result == null) {
            // On a miss the progress message stays up; only the cache-hit branch below dismisses
            // it here.
            view.showProgress(getText(R.string.loading_locations)
                              .toString());
            // Loading runs off the UI thread, and this method returns as soon as the thread is
            // started.
            Runnable task = new ActivityTask(this, 3);
            Thread thread = BackgroundExecutor.newThread(task);
            thread.start();
        } else {
            view.dismissProgress();
            // The cached Vector itself becomes items, and notifyDataSetChanged makes the ListView
            // redraw.
            this.items = result;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Send the selection back to the calling activity and then exit.
     * @param selection Name/value pair being returned.
     */
    public final void returnSelection(Displayable selection) {
        Intent intent = new Intent();
        // ID carries the selection's label and NAME its name; the caller reads these two extras.
        intent.putExtra("ID", selection.getLabel());
        intent.putExtra("NAME", selection.getName());
        // The result is set before finish so that it is delivered to the caller with RESULT_OK.
        setResult(RESULT_OK, intent);
        finish();
        return;
    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.locations);

        // The view is built first because the list, the adapter and the click listener below all
        // hang off it.
        this.view = new ListDialogView(this.context, 3);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.ims_locations, this.view);
        }
        this.view.list = (ListView)this.view.findViewById(R.id.list);
        // Item clicks go to the view, which can call back here through the activity field set
        // below.
        this.view.list.setOnItemClickListener(this.view);

        // Hook up the view and make it current
        setContentView(this.view);

        // Hook up the IMS Messaging system and entities to the activity
        this.repository = this.services.createImsCall();

        // Initialize member variables
        this.items = new Vector();
        // The adapter is attached after items is set to an empty Vector, so items is never null
        // once onCreate has run.
        this.adapter = new ActivityListAdapter(this, 3);
        this.view.list.setAdapter(this.adapter);
        this.view.activity = this;
        // task holds the caller's ID from the launching Intent's ID extra, and that ID is null
        // when the extra is absent.
        this.task = new Group();

        // Load the Caller ID
        this.task.code = getIntent().getStringExtra("ID");
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ims_locations_menu, menu);
        return true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            CharSequence[] options = {"Add New...", "Refresh"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.context);
            builder.setTitle(this.view.context.getString(R.string.menu_title));
            builder.setItems(options, new DialogActionListener(this.view, 3));
            builder.create().show();
            // Returning true consumes the menu key, so super.onKeyUp does not run for it.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            loadLocations(true);
        } else if (id == R.id.new_location) {
            this.view.showAddLocationDialog();
        }

        // true is returned for every item, including ones that match neither ID.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume, including the first one after onCreate, loads with the cache allowed, so
        // coming back to this screen reuses a cached list without a new request.
        loadLocations(false);
    }
}
