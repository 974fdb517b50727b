/*
 * Lets the user set up a search from a filter text, three checkboxes for event, incident and task
 * records, and a set of tags. onCreate wires every control to the ImsSearchView, which listens for
 * clicks, checkbox changes and text edits. It then restores an earlier search from the launching
 * Intent's extras. Tags picked in another activity arrive through onActivityResult as parallel ID
 * and name arrays, are rebuilt into Contact objects held in tags, and are shown by the view.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

import app.data.Contact;
import app.ui.BaseDialogView;
import app.ui.ImsSearchView;

import java.util.Vector;

/**
 * Activity for searching for different types of records.
 */
public class IMSSearchActivity extends BaseActivity {

    /** User action handling */
    public ImsSearchView view;

    /** Selected tags */
    public Vector tags;

    /**
     * Method from BaseActivity that updates a child activity's view.
     * @return The view controller object.
     */
    @Override
    public final BaseDialogView getView() {
        // BaseActivity gets the search view from here; it is null until onCreate builds it.
        return view;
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
        // Only request code 1 with RESULT_OK and a non-null Intent is handled, so cancelled
        // results leave the current tags as they are.
        if ((requestCode == 1) && (intent != null)
                && (resultCode == RESULT_OK)) {

            // IDS and NAMES are parallel: names[i] belongs to uids[i], so NAMES must be at least
            // as long as IDS. For example, IDS {a, b} with NAMES {Red, Blue} gives two tags.
            String[] uids = intent.getStringArrayExtra("IDS");
            String[] names = intent.getStringArrayExtra("NAMES");
            Vector contacts = new Vector();
            // tags is replaced before the arrays are checked, so a result missing either array
            // empties tags while the view is told to show none.
            this.tags = contacts;
            if ((uids != null) && (names != null)) {
                for (int i = 0; i < uids.length; i++) {
                    Contact contact = new Contact();
                    contact.id = uids[i];
                    contact.displayName = names[i];
                    contacts.add(contact);
                }
                this.view.showTags(this.tags);
            } else {
                this.view.showTags(null);
            }
        }

    }

    @Override
    public final void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setTitle(R.string.search);

        this.view = new ImsSearchView(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                                                                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view.setLayoutParams(layoutParams);
        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            inflater.inflate(R.layout.ims_search, this.view);
        }
        // Every control reports to the view, so the view must exist before these listeners are
        // set.
        this.view.findViewById(R.id.tags_button).setOnClickListener(this.view);
        ((ImageButton)this.view.findViewById(R.id.search_button))
            .setOnClickListener(this.view);
        this.view.eventCheckBox = (CheckBox)this.view
            .findViewById(R.id.include_events);
        this.view.eventCheckBox.setOnCheckedChangeListener(this.view);
        this.view.incidentCheckBox = (CheckBox)this.view
            .findViewById(R.id.include_incidents);
        this.view.incidentCheckBox.setOnCheckedChangeListener(this.view);
        this.view.taskCheckBox = (CheckBox)this.view
            .findViewById(R.id.include_tasks);
        this.view.taskCheckBox.setOnCheckedChangeListener(this.view);
        this.view.filterField = (EditText)this.view.findViewById(R.id.filter);
        this.view.filterField.addTextChangedListener(this.view);

        // Hook up activity
        this.view.activity = this;
        setContentView(this.view);

        Intent intent = getIntent();
        String match = intent.getStringExtra("FILTER");
        // An earlier search is restored when the Intent carries a filter text or tag names.
        if ((match != null)
                || (intent.getStringArrayExtra("TAG_NAMES") != null)) {
            ((EditText)this.view.findViewById(R.id.filter)).setText(match);
            // SEARCH_TYPES must be present in that case, since contains is called on it. Each box
            // is checked when the string holds its record type name; for example, a value
            // containing MobileEvent and MobileTask checks events and tasks and leaves incidents
            // off.
            match = intent.getStringExtra("SEARCH_TYPES");
            this.view.eventCheckBox.setChecked(match.contains("MobileEvent"));
            this.view.incidentCheckBox.setChecked(match.contains("MobileIncident"));
            this.view.taskCheckBox.setChecked(match.contains("MobileTask"));
            // Tags are rebuilt only when both arrays are present, pairing IDs and names by index
            // as in onActivityResult.
            String[] uids = intent.getStringArrayExtra("TAG_IDS");
            String[] names = intent.getStringArrayExtra("TAG_NAMES");
            if ((uids != null) && (names != null)) {
                this.tags = new Vector();
                for (int i = 0; i < uids.length; i++) {
                    Contact contact = new Contact();
                    contact.id = uids[i];
                    contact.displayName = names[i];
                    this.tags.add(contact);
                }
            }
        }

        // tags is still null here when nothing was restored, and the view is given that null.
        this.view.showTags(this.tags);
    }
}
