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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import app.data.Contact;
import app.data.Group;
import app.messaging.ImsConnection;
import app.model.ResultCode;
import app.sync.ActivityListAdapter;
import app.sync.ActivityTask;
import app.ui.BaseDialogView;
import app.ui.ButtonClickListener;
import app.ui.DialogButtonListener;
import app.ui.ListDialogView;

import executor.BackgroundExecutor;
import cache.CacheHolder;

import java.util.Vector;

/**
 * Activity for choosing tags.
 */
public class IMSTagActivity extends BaseActivity {

    /** User action handling */
    public ListDialogView view;

    /** Local data copy for ListView */
    public Vector items;
    /** List of selected tags */
    public Vector selectedTags;
    /** Context specific adapter for top ListView */
    public ActivityListAdapter adapter;
    /** Request context holding the caller's ID */
    public Group task;

    /** IMS Messaging system */
    public ImsConnection repository;

    /** Tells us if the list of tags has changed */
    public boolean hasChanges = false;

    /**
     * Generate a new Intent for this activity.
     * @param context The caller's Context object.
     * @param uid The ID passed on to the activity.
     * @param tags The tags already selected, or null.
     */
    public static Intent createIntent(BaseActivity context, String uid,
                                      Vector tags) {
        // Selected tags travel as two parallel arrays, "IDS" and "NAMES", matched by index. Each
        // element of tags must be a Contact.
        Intent intent = new Intent(context, IMSTagActivity.class);
        intent.putExtra("ID", uid);

        // With null tags neither array is added, and onCreate then starts with an empty selection.
        if (tags != null) {
            String[] uids = new String[tags.size()];
            String[] names = new String[tags.size()];
            for (int i = 0; i < tags.size(); i++) {
                uids[i] = ((Contact)tags.get(i)).id;
                names[i] = ((Contact)tags.get(i)).displayName;
            }
            intent.putExtra("IDS", uids);
            intent.putExtra("NAMES", names);
        }
        return intent;
    }

    /**
     * Method from BaseActivity that updates a child activity's view.
     * @return The view controller object.
     */
    @Override
    public final BaseDialogView getView() {
        return view;
    }

    /**
     * Retrieve a list of Tags.
     * @param refresh If true, we don't check the Cache.
     */
    public final void loadTags(boolean refresh) {
        // As with locations, a refresh skips the cache read so result stays null and a background
        // load always starts.
        Vector result = null;

        if (refresh == false) {
            result = (Vector)CacheHolder.get(new Object[] {
                                                 ResultCode.TAGS });
        } else {
            CacheHolder.invalidate(new Object[] { ResultCode.TAGS });
        }
        if (result == null) {
            view.showProgress(getText(R.string.loading_tags));
            Runnable task = new ActivityTask(this, 6);
            Thread thread = BackgroundExecutor.newThread(task);
            thread.start();
        } else {
            view.dismissProgress();
            this.items = result;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Store tag selections or do nothing and return to the caller.
     * @param apply If true, store tags before exiting.
     */
    public final void finishWithSelection(boolean apply) {
        // The result uses the same parallel "IDS"/"NAMES" arrays as createIntent. An empty
        // selection still returns RESULT_OK with two empty arrays, which is distinct from a
        // cancel.
        int i;
        if (apply == true) {
            Intent intent = new Intent();
            String[] uids = new String[this.selectedTags.size()];
            String[] names = new String[this.selectedTags.size()];
            for (i = 0; i < this.selectedTags.size(); i++) {
                uids[i] = ((Contact)this.selectedTags.get(i)).id;
                names[i] = ((Contact)this.selectedTags.get(i)).displayName;
            }
            intent.putExtra("IDS", uids);
            intent.putExtra("NAMES", names);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // A cancel carries no intent, so the caller's onActivityResult receives null data.
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Method is called when the activity is starting.
     * @param savedInstanceState A mapping from String values to various
     *   Parcelable types.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tags);

        // Initialize the result code for the activity
        setResult(RESULT_CANCELED);

        this.view = new ListDialogView(this.context, 4);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.ims_tags, this.view);
        }
        this.view.list = (ListView)this.view.findViewById(R.id.list);
        this.view.list.setOnItemClickListener(this.view);
        ((Button)this.view.findViewById(R.id.done_button)).setOnClickListener(
                new ButtonClickListener(this.view, 0));

        // Hook up activity
        this.view.activity = this;
        // Hook up the IMS Messaging system and entities to the activity
        this.repository = this.services.createImsCall();

        // Initialize member variables
        this.task = new Group();

        // Load IDs and data set
        Intent intent = getIntent();
        this.task.code = intent.getStringExtra("ID");

        String[] uids = intent.getStringArrayExtra("IDS");
        String[] names = intent.getStringArrayExtra("NAMES");
        // selectedTags is never null after this, so finishWithSelection can size it safely. names
        // must be at least as long as uids.
        this.selectedTags = new Vector();
        if ((uids != null) && (names != null)) {
            for (int i = 0; i < uids.length; i++) {
                Contact contact = new Contact();
                contact.id = uids[i];
                contact.displayName = names[i];
                this.selectedTags.add(contact);
            }
        }

        // Initialize member variables
        this.items = new Vector();
        this.adapter = new ActivityListAdapter(this, 4);
        this.view.list.setAdapter(this.adapter);

        setContentView(this.view);

        // Tags are loaded once at creation, cache first. Unlike locations, they are not reloaded
        // on resume.
        loadTags(false);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // The locations menu is reused here, so its new_location item opens the add-tag dialog.
        inflater.inflate(R.menu.ims_locations_menu, menu);
        return true;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With unsaved changes, the back key is consumed on key down and a save prompt is shown
        // instead of leaving.
        if ((this.hasChanges)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            this.view.showMessageDialog(getText(R.string.save_prompt));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The click index follows this array's order, so reordering the options changes which
            // action the listener runs.
            CharSequence[] options = {"Add New...", "Refresh"};
            AlertDialog.Builder builder = new AlertDialog.Builder(this.view.context);
            builder.setTitle(this.view.context.getString(R.string.menu_title));
            builder.setItems(options, new DialogButtonListener(this.view, 0));
            builder.create().show();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            loadTags(true);
        } else if (id == R.id.new_location) {
            this.view.showAddTagDialog();
        }

        // Every item is reported as handled, including unknown ids.
        return true;
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }
}
