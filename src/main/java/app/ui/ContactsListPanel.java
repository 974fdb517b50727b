/*
 * Handles taps and selections on the contacts list of a ContactsListActivity, reading and changing
 * its contacts list, page counter and loadingMore flag. A row within the contacts list opens
 * ContactDetailsActivity for that recipient, and a row past the end requests the next page.
 * loadingMore keeps a second page request from starting while one is under way; this code only
 * ever sets it, so further page requests wait until something else clears it.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import app.state.AppState;
import app.data.Recipient;
import app.sync.DialogDismissListener;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactsListActivity;

public final class ContactsListPanel extends BaseDialogView implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Must be assigned before any click or selection arrives, because both handlers dereference it
     * without a null check.
     */
    public ContactsListActivity activity;
    public ListView listView;
    public EditText searchField;
    public Toast toast;

    public ContactsListPanel(Context context) {
        super(context);
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        // A missing active network, a disconnected one or the app-wide offline flag each stop the
        // tap with an alert, before any row is looked at.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected() || AppState.offline) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage(this.context.getResources().getString(R.string.connection_failed));
            builder.setPositiveButton("OK", new DialogDismissListener(2));
            builder.show();
            return;
        }
        ContactsListActivity contactsListActivity = this.activity;
        // Rows 0 to size-1 are contacts; e.g. with 20 contacts, index 19 opens the last contact
        // and index 20 is the load-more row.
        if (i < contactsListActivity.contacts.size()) {
            Recipient playlist = (Recipient) contactsListActivity.contacts.get(i);
            // The CONTACT_ID extra carries the chosen recipient's id to the details screen.
            contactsListActivity.startActivity(new Intent(contactsListActivity, ContactDetailsActivity.class).putExtra("CONTACT_ID", playlist.id));
            return;
        }
        // the row past the last contact loads the next page
        if (AppState.offline) {
            // In offline state the page load is flagged as an initial load before it is requested.
            contactsListActivity.initialLoad = true;
        }
        // The page counter moves only when no load is running, so repeated taps during a load
        // neither skip pages nor start parallel loads; e.g. page 2 becomes 3 and loadPage(3,
        // false) runs.
        if (!contactsListActivity.loadingMore) {
            contactsListActivity.loadingMore = true;
            int i2 = contactsListActivity.page + 1;
            contactsListActivity.page = i2;
            contactsListActivity.loadPage(i2, false);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView adapterView, View view, int i, long j) {
        // Selecting the footer row also advances the page. Like a tap, it is ignored while a page
        // is loading, but it does not check the network.
        if (i >= this.activity.contacts.size() && !this.activity.loadingMore) {
            if (AppState.offline) {
                this.activity.initialLoad = true;
            }
            ContactsListActivity contactsListActivity = this.activity;
            contactsListActivity.loadingMore = true;
            int i2 = contactsListActivity.page + 1;
            contactsListActivity.page = i2;
            contactsListActivity.loadPage(i2, false);
        }
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
