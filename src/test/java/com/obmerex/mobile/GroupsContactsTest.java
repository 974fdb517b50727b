/*
 * Drives a group's contacts list and a contact's details in two cases: once after a sync has
 * stored the groups, and once against the server. contactsOf taps a row of the groups list, opens
 * the ContactsListActivity that was started and waits for the expected count. details then finds a
 * contact's row by its adapter id and opens its ContactDetailsActivity, so it needs a screen that
 * contactsOf returned. Each test compares calls counts taken before and after a step to tell a
 * local read from a server request, and changes server.data() only inside blocks synchronized on
 * that object.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.GroupsListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.core.SwnDatabaseHelper;

/** A group's contacts and a contact's details, from the local database or the server. */
public class GroupsContactsTest extends GroupsTestBase {

    /** Opens the contacts of the group in the row of the groups list, as a tap on it does. */
    ContactsListActivity contactsOf(GroupsListActivity groups, int position, int count) {
        ListView list = groups.screen.groupsList;
        // Passing the row view that row(list, position) returns gives the list's click listener
        // the same view a real tap would.
        list.performItemClick(row(list, position), position, 0);
        // The started intent is checked to name ContactsListActivity before it is used to open
        // that screen.
        Intent intent = nextStarted();
        assertEquals(ContactsListActivity.class.getName(), intent.getComponent().getClassName());
        ContactsListActivity contacts = open(ContactsListActivity.class, intent);
        // The wait needs both the contact count and an idle content view, so it cannot return
        // while loading progress is still shown.
        waitUntil(() -> contacts.contacts.size() == count && idle(contacts.contentView));
        return contacts;
    }

    /** Opens the details of the contact with this id, as a tap on its row does. */
    ContactDetailsActivity details(ContactsListActivity contacts, long id) {
        ListView list = contacts.contentView.listView;
        int position = 0;
        // Scans adapter ids from position 0 until one equals id; the loop has no bound, so the
        // caller must pass an id that is in the list.
        while (list.getAdapter().getItemId(position) != id)
            position++;
        // The matched id goes in as the click's id argument, along with the position found.
        list.performItemClick(row(list, position), position, id);
        Intent intent = nextStarted();
        assertEquals(ContactDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ContactDetailsActivity details = open(ContactDetailsActivity.class, intent);
        // The contact field is set once the details have loaded, so the wait uses it as the ready
        // signal.
        waitUntil(() -> details.contact != null);
        return details;
    }

    @Test
    public void syncedGroupsContactsAndDetailsComeFromTheLocalDatabase() throws Exception {
        // Logs in, syncs and closes the sync screen with OK; the GetMobileBriefRecipients count
        // taken right after is the baseline that later checks compare against.
        GroupsListActivity groups = groupsAfterLogin().get();
        synced(groups).view.okButton.performClick();
        int fetched = calls("GetMobileBriefRecipients");

        // Row 0 is All Staff with 90 members; the unchanged count checked next shows that opening
        // it sent no recipient request.
        ContactsListActivity contacts = contactsOf(groups, 0, 90);
        assertEquals("All Staff - Address Book", contacts.getTitle().toString());
        assertEquals(fetched, calls("GetMobileBriefRecipients"));
        // Filtering happens as the text changes, so no wait is needed: 'zzz' leaves 0 rows and a
        // toast, while 'hall' leaves only Kevin Hall.
        contacts.contentView.searchField.setText("zzz");
        assertEquals(0, contacts.contacts.size());
        assertEquals("No Contacts Found", ShadowToast.getTextOfLatestToast());
        contacts.contentView.searchField.setText("hall");
        assertEquals(1, contacts.contacts.size());
        assertEquals("Kevin Hall", text(row(contacts.contentView.listView, 0), R.id.ContactName));

        // the contact points come back from the database as sync stored them, encrypted
        ContactDetailsActivity details = details(contacts, 1043);
        // Zero GetRecipientDetails calls shows the details were read from the database.
        assertEquals(0, calls("GetRecipientDetails"));
        assertEquals("Kevin Hall - Contacts Details", details.getTitle().toString());
        ListView points = details.contactListView.list;
        // Five contact points; rows 0 and 2 show the phone number and mail address as plain text.
        assertEquals(5, points.getAdapter().getCount());
        assertEquals("+15551013559", text(row(points, 0), R.id.value_label));
        assertEquals("kevin.hall1043@corp.example", text(row(points, 2), R.id.value_label));
        assertEquals("2A000413", text(row(points, 4), R.id.value_label));
        // Reads the stored row straight from SQLite: it must exist, and its ADDRESS must not
        // contain 'kevin.hall', so what is stored differs from the text shown.
        SQLiteDatabase db = SwnDatabaseHelper.getDatabase(SWNApplication.session, app).getReadableDatabase();
        try (Cursor stored = db.rawQuery("SELECT ADDRESS FROM CONTACT_POINTS WHERE ID = ?", new String[] {"30160"})) {
            assertTrue(stored.moveToFirst());
            assertFalse(stored.getString(0).contains("kevin.hall"));
        }

        // Clearing the filter brings back all 90; system search then narrows to 2 Smiths with no
        // new recipient request.
        contacts.contentView.searchField.setText("");
        assertEquals(90, contacts.contacts.size());
        contacts.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Smith"));
        assertEquals(2, contacts.contacts.size());
        assertEquals(fetched, calls("GetMobileBriefRecipients"));
    }

    @Test
    public void unsyncedGroupsContactsAndDetailsComeFromTheServer() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // Without a sync, row 1, Facilities, loads 14 members.
        ContactsListActivity contacts = contactsOf(groups, 1, 14);
        assertEquals("Facilities - Address Book", contacts.getTitle().toString());
        // Removing member 1039 from group 104 on the server is what the refresh must show as 13
        // members.
        synchronized (server.data()) {
            server.data().groups.get(104L).members.remove(Long.valueOf(1039));
        }
        // refresh, after a filter is cleared, reads the whole group again
        contacts.contentView.searchField.setText("hall");
        contacts.contentView.searchField.setText("");
        // The refresh menu item reloads the group; the wait needs the count of 13 and an idle
        // view.
        shadowOf(contacts).clickMenuItem(R.id.refresh);
        waitUntil(() -> contacts.contacts.size() == 13 && idle(contacts.contentView));

        ContactDetailsActivity details = details(contacts, 1043);
        // Details of a contact from an unsynced group cost one GetRecipientDetails call.
        assertEquals(1, calls("GetRecipientDetails"));
        ListView points = details.contactListView.list;
        assertEquals(5, points.getAdapter().getCount());
        assertEquals("Mobile Phone", text(row(points, 0), R.id.device_label));
        // Relabeling the first point on the server and then refreshing must show Cell, at the cost
        // of a second details call.
        synchronized (server.data()) {
            server.data().recipients.get(1043L).contactPoints.get(0).label = "Cell";
        }
        shadowOf(details).clickMenuItem(R.id.refresh);
        waitUntil(() -> "Cell".equals(text(row(points, 0), R.id.device_label)));
        assertEquals(2, calls("GetRecipientDetails"));

        // a tap calls, mails or texts the point by its type
        points.performItemClick(row(points, 0), 0, 0);
        // Row 0 is a phone, so it starts ACTION_CALL with a tel: URI.
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15551013559", call.getDataString());
        points.performItemClick(row(points, 2), 2, 0);
        // Row 2 is a mail address, so it starts a chooser that wraps ACTION_SEND with the address
        // in EXTRA_EMAIL.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("kevin.hall1043@corp.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        points.performItemClick(row(points, 3), 3, 0);
        // Row 3 texts the number from row 0, using ACTION_VIEW on an sms: URI.
        Intent text = nextStarted();
        assertEquals(Intent.ACTION_VIEW, text.getAction());
        assertEquals("sms:+15551013559", text.getDataString());

        // a search that finds nothing closes its progress
        contacts.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Quarantine"));
        // searchParams returns to null when the search ends, and the view must then be idle.
        waitUntil(() -> contacts.searchParams == null);
        assertTrue(idle(contacts.contentView));
    }
}
