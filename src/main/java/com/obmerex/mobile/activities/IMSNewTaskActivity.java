package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.data.Account;
import app.data.Contact;
import app.data.Creator;
import app.data.Group;
import app.messaging.ImsConnection;
import app.messaging.MessageService;
import app.model.Displayable;
import app.model.Session;
import app.model.ResultCode;
import app.sync.ActivityTask;
import app.sync.LookupListLoadTask;
import app.ui.BaseDialogView;
import app.ui.IMSTaskFormView;

import executor.BackgroundExecutor;
import app.state.AppState;
import cache.CacheHolder;

import java.util.Vector;

/**
 * Capture details for an IMS task.
 */
public class IMSNewTaskActivity extends BaseActivity {

    /** User action handling */
    public IMSTaskFormView view;

    /** IMS Task to be submitted */
    public Group task;
    /** List of available priorities to choose from */
    public Vector priorities;

    /** IMS Messaging system */
    public ImsConnection repository;
    /** IMS Messaging system */
    public MessageService dataStore;
    /** Incoming task ID, if any */
    public String messageId = null;

    /**
     * Method from BaseActivity that updates a child activity's view.
     * @return The view controller object.
     */
    @Override
    public final BaseDialogView getView() {
        return view;
    }

    /**
     * Load list of locations
     */
    public final void loadLocations() {
        // Cache miss shows progress and starts a background load. Cache hit applies the cached
        // list immediately.
        Vector results = (Vector)CacheHolder.get(new Object[] {
                                                  ResultCode.LOCATIONS });
        if (results == null) {
            this.view.showProgress(getText(R.string.loading_details));

            Runnable runnable = new LookupListLoadTask(this, 0);
            Thread thread = BackgroundExecutor.newThread(runnable);
            thread.start();
        } else {
            applyLocations(results);
        }
    }

    /**
     * Load details for the task
     */
    public final void loadTaskDetails() {
        // The cache key is an Object array with the result code first. Task details add the code
        // of the associated incident, whose details these are.
        Group details = (Group)CacheHolder.get(new Object[] {
                                              ResultCode.TASK_DETAILS,
                                              this.task.subtitle });
        if (details == null) {
            this.view.showProgress(getText(R.string.loading_details));

            Runnable runnable = new ActivityTask(this, 5);
            Thread thread = BackgroundExecutor.newThread(runnable);
            thread.start();
        } else {
            applyTaskDetails(details);
        }
    }

    /**
     * Method retrieves the list of priorities.
     */
    public final void loadPriorities() {
        Vector results = (Vector)CacheHolder.get(new Object[] {
                                                  ResultCode.PRIORITIES });
        if (results == null) {
            this.view.showProgress(getText(R.string.loading_priorities));

            Runnable runnable = new LookupListLoadTask(this, 2);
            Thread thread = BackgroundExecutor.newThread(runnable);
            thread.start();
        } else {
            applyPriorities(results);
        }
    }

    /**
     * Method retrieves the list of tags.
     */
    public final void loadTags() {
        Vector results = (Vector)CacheHolder.get(new Object[] {
                                                  ResultCode.TAGS });
        // Ask the Msg Mgr to get the list of tags
        if (results == null) {
            Runnable runnable = new LookupListLoadTask(this, 1);
            Thread thread = BackgroundExecutor.newThread(runnable);
            thread.start();
        } else {
            applyTags(results);
        }
    }

    /**
     * Update the view object with updated priority information.
     */
    public final void applyPriorities(Vector results) {
        // The results are stored in priorities and treated as Account entries.
        this.view.dismissProgress();

        this.priorities = results;
        // A null or empty list leaves task.account unchanged.
        if ((this.priorities == null) || (this.priorities.size() == 0)) {
            // Do nothing
        } else if (this.task.account == null) {
            // With no account chosen yet, the first entry becomes the default.
            this.task.account = (Account)this.priorities.get(0);
        } else {
            String accountId = this.task.account.accountId;
            // Only a partial account (id set, login null) is resolved against the list. If no
            // entry matches, the partial account is kept.
            if ((accountId != null) && (this.task.account.login == null)) {
                for (int i = 0; i < this.priorities.size(); i++) {
                    Account account = (Account)this.priorities.elementAt(i);
                    // Each listed Account needs a non-null accountId for this comparison.
                    if (account.accountId.equals(accountId) == true) {
                        this.task.account = account;
                        break;
                    }
                }
            }
        }

        // The task is rebound even when the list was empty.
        this.view.bindTask(this.task);
    }

    /**
     * Update the view object with locations.
     */
    public final void applyLocations(Vector results) {
        this.view.dismissProgress();

        int i;
        // owner must be non-null here. The first location whose label equals owner.id supplies the
        // owner's display name.
        Creator owner = this.task.owner;
        for (i = 0; (results != null) && (i < results.size()); i++) {
            Displayable location = (Displayable)results.elementAt(i);
            if (location.getLabel().equals(owner.id) == true) {
                owner.displayName = location.getName();
                break;
            }
        }

        // Only the first member is checked. If it still lacks a display name, tags are loaded
        // next.
        Vector members = this.task.members;
        if ((members != null) && (members.size() > 0)) {
            Contact contact = (Contact)members.elementAt(0);
            if ((contact.id != null) && (contact.displayName == null)) {
                loadTags();
                return;
            }
        }
        // No tag needs a name: the chain ends with the priorities.
        loadPriorities();
    }

    /**
     * Update the view object with task details.
     * @param details Details loaded for the task.
     */
    public final void applyTaskDetails(Group details) {
        this.view.dismissProgress();

        // The task's region is taken from the loaded details' coverUrl.
        this.task.region = details.coverUrl;

        Creator owner = this.task.owner;
        // Loading continues with locations only when the owner has an id but no display name yet.
        if ((owner != null) && (owner.id != null)
            && (owner.displayName == null)) {
            loadLocations();
        } else {
            // No location needs a name: the chain goes on as after the locations.
            applyLocations(null);
        }
    }

    /**
     * Update the view object with selected tags.
     */
    public final void applyTags(Vector results) {
        this.view.dismissProgress();

        int i;
        int j;
        // Match the tags to their IDs
        Vector contacts = this.task.members;
        // Every member is compared with every tag, and each tag needs a non-null id. When tag ids
        // repeat, the last matching tag's name wins.
        for (i = 0; (contacts != null) && (i < contacts.size()); i++) {
            Contact contact = (Contact)contacts.elementAt(i);
            for (j = 0; (results != null) && (j < results.size()); j++) {
                Contact tag = (Contact)results.elementAt(j);
                if (tag.id.equals(contact.id) == true) {
                    contact.displayName = tag.displayName;
                }
            }
        }

        // Loading always ends with priorities, whose apply step binds the task to the view.
        loadPriorities();
    }

    /**
     * Method handles the return from launching other activities.
     * @param requestCode Request identifier for the Intent.
     * @param resultCode Result code from the called activity.
     * @param intent The Intent passed in to the caller.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        Creator creator;
        // Request 1 replaces the owner whenever an intent arrives, whatever the result code. If
        // either extra is missing, the owner becomes null.
        if ((requestCode == 1) && (intent != null)) {
            creator = null;
            String name = intent.getStringExtra("NAME");
            String uid = intent.getStringExtra("ID");
            if ((uid != null) && (name != null)) {
                creator = new Creator();
                creator.id = uid;
                creator.displayName = name;
            }
            this.task.owner = creator;
        }
        // Request 2 needs RESULT_OK. The names array must be at least as long as uids. If either
        // array is missing, members are cleared.
        if ((requestCode == 2) && (intent != null)
            && (resultCode == RESULT_OK)) {
            Vector contacts = new Vector();
            String[] uids = intent.getStringArrayExtra("IDS");
            String[] names = intent.getStringArrayExtra("NAMES");
            if ((uids != null) && (names != null)) {
                for (int i = 0; i < uids.length; i++) {
                    Contact contact = new Contact();
                    contact.id = uids[i];
                    contact.displayName = names[i];
                    contacts.add(contact);
                }
                this.task.members = contacts;
            } else {
                this.task.members = null;
            }
        }
        // Request 3 stores the returned "ID" as subtitle and "NAME" as region.
        if ((requestCode == 3) && (resultCode == RESULT_OK)) {
            this.task.subtitle = intent.getStringExtra("ID");
            this.task.region = intent.getStringExtra("NAME");
        }

        // The view is rebound after every result, including unrecognised request codes.
        this.view.bindTask(this.task);
    }

    /**
     * Method is called when the activity is starting.
     * @param savedInstanceState A mapping from String values to various
     *   Parcelable types.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isEditor = false;

        Intent intent = getIntent();
        // The edit action shows the enabled checkbox and keeps the done button's text. Any other
        // action hides the checkbox and labels the button "next".
        isEditor = intent.getAction().equals("com.obmerex.mobile.intent.action.IMS_EDIT_TASK");

        // Build the view for the activity
        this.view = new IMSTaskFormView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.ims_new_task, this.view);
        }

        // Hide the checkbox for new tasks
        this.view.findViewById(R.id.ims_enabled)
            .setVisibility(isEditor?View.VISIBLE:View.GONE);
        // Change the wording on the button
        if (isEditor == false) {
            ((Button)this.view.findViewById(R.id.done_button)).
            setText(R.string.next);
        }

        // Hook up our view and make it current
        ((CheckBox)this.view.findViewById(R.id.ims_enabled))
            .setOnCheckedChangeListener(this.view);
        this.view.findViewById(R.id.location_button)
            .setOnClickListener(this.view);
        this.view.findViewById(R.id.tags_button)
            .setOnClickListener(this.view);
        this.view.findViewById(R.id.associate_button)
            .setOnClickListener(this.view);
        this.view.findViewById(R.id.priority_button)
            .setOnClickListener(this.view);
        this.view.findViewById(R.id.done_button)
            .setOnClickListener(this.view);

        // Hook up activity
        this.view.activity = this;
        setContentView(this.view);

        // Hook up the IMS Messaging system and entities to the activity
        this.repository = this.services.createImsCall();
        this.dataStore = this.services.createAlertCall();

        // Initialize member variables
        this.messageId = getIntent().getStringExtra("MESSAGE_ID");
        // An existing task is reused only when both a message id and its session are present.
        Session session = this.dataStore.getGroupSession(
                                       SWNApplication.session, this.messageId);
        if ((this.messageId != null) && (session != null)) {
            this.task = (Group)session.context;
        }
        // A new task gets a code from AppState only when not editing. It always gets an empty
        // owner, so the later owner.id checks see an object.
        if (this.task == null) {
            this.task = new Group();

            if (isEditor == false) {
                this.task.code = AppState.newId();
            }

            this.task.owner = new Creator();
        // Else load whatever details are still missing
        } else if ((this.task.subtitle != null)
                   && (this.task.region == null)) {
            loadTaskDetails();
            return;
        } else if ((this.task.subtitle != null)
                   && (this.task.region == null)) {
            loadTaskDetails();
            return;
        } else if ((this.task.owner != null)
                   && (this.task.owner.id != null)
                   && (this.task.owner.displayName == null)) {
            loadLocations();
            return;
        } else if ((this.task.members != null)
                   && (this.task.members.size() > 0)) {
            Contact member = (Contact)this.task.members.elementAt(0);
            if ((member.id != null) && (member.displayName == null)) {
                loadTags();
            }
        }

        // Reached unless a details or owner-name load returned early above.
        loadPriorities();
    }
}
