package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.SwnDatabaseHelper;
import app.model.PageInfo;
import server.DataStore;
import server.StandInServer;

/** Synchronization of the mobile groups and their contacts into the local database. */
public class GroupsSyncTest extends GroupsTestBase {

    @Test
    public void promptAfterLoginSyncsTheGroupsContactsPageByPage() throws Exception {
        // With the 250 people moreStaff adds, All Staff's contacts need two pages, which the count
        // of two GetMobileBriefRecipients calls below checks.
        moreStaff();
        ActivityController<GroupsListActivity> controller = groupsAfterLogin();
        GroupsListActivity groups = controller.get();
        // Right after login the groups list asks for a sync; the positive button starts the sync
        // screen.
        AlertDialog prompt = dialog();
        assertEquals(app.getString(R.string.sync_required), message(prompt));
        click(prompt, AlertDialog.BUTTON_POSITIVE);
        Intent start = awaitStarted();
        assertEquals(SynchronizationActivity.class.getName(), start.getComponent().getClassName());
        // Pauses the groups list as happens when another screen comes on top, so the resume
        // further down is a return to it.
        controller.pause();

        SynchronizationActivity sync = open(SynchronizationActivity.class, start);
        // The wait ends once OK is enabled; by then Cancel is expected to be disabled and the
        // contacts step marked done.
        waitUntil(() -> sync.view.okButton.isEnabled());
        assertFalse(sync.view.cancelButton.isEnabled());
        assertEquals(View.VISIBLE, sync.view.findViewById(R.id.contacts_done).getVisibility());
        // one row for rita's one mobile group, marked done
        ListView rows = sync.view.groupsList;
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("All Staff", text(row(rows, 0), R.id.group_name_label));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.group_done).getVisibility());
        // One request per page of 200: 250 added people plus the seed members fill two pages.
        assertEquals(2, calls("GetMobileBriefRecipients"));

        // OK returns to the groups list, which reloads and shows the group synced and the time
        sync.view.okButton.performClick();
        // OK finishes the sync screen with RESULT_OK.
        assertTrue(sync.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sync).getResultCode());
        // The test delivers the result to the groups list through its shadow, with the intent that
        // started the sync, then resumes it so it reloads.
        shadowOf(groups).receiveResult(start, Activity.RESULT_OK, null);
        controller.resume();
        waitUntil(() -> idle(groups.screen));
        View allStaff = row(groups.screen.groupsList, 0);
        assertEquals("All Staff", text(allStaff, R.id.GroupName));
        ImageView mark = allStaff.findViewById(R.id.link);
        // getCreatedFromResId tells which drawable resource the row's link image was built from,
        // here the success mark.
        assertEquals(R.drawable.sync_success, shadowOf(mark.getDrawable()).getCreatedFromResId());
        // The last-sync label must no longer read "None" and must use the normal label color.
        assertNotEquals("None", groups.screen.lastSyncView.getText().toString());
        assertEquals(app.getColor(R.color.label_color), groups.screen.lastSyncView.getCurrentTextColor());
    }

    @Test
    public void cancelStopsARunningSync() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // The stored last-sync timestamp is read first, so the end can check that a cancelled sync
        // left it untouched.
        long lastSync = groups.syncManager.loadUserSettings(SWNApplication.session).timestamp;
        SynchronizationActivity sync;
        // The server answers nothing while the test holds its data, so the sync is still running
        synchronized (server.data()) {
            sync = startSync(groups);
            // Waits until a server thread is blocked on the monitor held here, so Cancel hits a
            // sync with a request still waiting.
            waitUntil(GroupsSyncTest::serverIsWaiting);
            sync.view.cancelButton.performClick();
        }
        waitUntil(sync::isFinishing);
        // No contacts page was asked for, no group was stored locally (page 1 of 20, no filters),
        // and the timestamp stayed the same.
        assertEquals(0, calls("GetMobileBriefRecipients"));
        assertTrue(groups.groupStore.getLocalGroups(null, null, new PageInfo(1, 20), SWNApplication.session).items.isEmpty());
        assertEquals(lastSync, groups.syncManager.loadUserSettings(SWNApplication.session).timestamp);
    }

    @Test
    public void cancelDuringTheContactsDropsTheContactsStoredForTheGroup() throws Exception {
        moreStaff();
        GroupsListActivity groups = groupsAfterLogin().get();
        long lastSync = groups.syncManager.loadUserSettings(SWNApplication.session).timestamp;
        SynchronizationActivity sync;
        // The server takes one request at a time until it has answered All Staff's first page of
        // contacts; the second page then waits while the test holds its data
        synchronized (server.data()) {
            sync = startSync(groups);
            // Each wait(1) releases the monitor for up to a millisecond, letting the server answer
            // requests; the loop stops once the first contacts page has been asked for, or after
            // 30 seconds. calls re-enters the same monitor, which Java monitors allow.
            for (long end = System.currentTimeMillis() + 30000; calls("GetMobileBriefRecipients") == 0
                    && System.currentTimeMillis() < end; )
                server.data().wait(1);
            // With the monitor held again and no more waiting, the next request (the second
            // contacts page) blocks and is detected.
            waitUntil(GroupsSyncTest::serverIsWaiting);
            sync.view.cancelButton.performClick();
        }
        // All Staff is the last group to sync, and a cancel there is no completed sync either
        waitUntil(sync::isFinishing);
        assertEquals(lastSync, groups.syncManager.loadUserSettings(SWNApplication.session).timestamp);
        // The count of 2 includes the blocked second-page request, which goes on once the test
        // leaves the synchronized block.
        assertEquals(2, calls("GetMobileBriefRecipients"));
        SQLiteDatabase db = SwnDatabaseHelper.getDatabase(SWNApplication.session, app).getReadableDatabase();
        // The first page's rows were stored during the sync; after the cancel both the group links
        // and the recipients must be back to zero rows.
        for (String table : new String[] {"RECIPIENTS_FOR_GROUPS", "RECIPIENTS"}) {
            try (Cursor stored = db.rawQuery("SELECT COUNT(1) FROM " + table, null)) {
                assertTrue(stored.moveToFirst());
                // The table name is the assertion message, so a failure names the table that kept
                // rows.
                assertEquals(table, 0, stored.getInt(0));
            }
        }
        db.close();
    }

    /** Whether a request waits for the server's data. */
    static boolean serverIsWaiting() {
        // Scans the stack of every live thread.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                // A match is a thread BLOCKED on a monitor whose stack has a StandInServer frame;
                // the state check repeats per frame but gives the same answer for the whole
                // thread.
                if (thread.getKey().getState() == Thread.State.BLOCKED
                        && frame.getClassName().equals(StandInServer.class.getName()))
                    return true;
            }
        }
        // No blocked server thread: waitUntil keeps polling.
        return false;
    }

    @Test
    public void noOfflineGroupsIsToldAndTheScreenCloses() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        synchronized (server.data()) {
            // rita's groups become ids 104 and 107; the test then expects the sync screen to
            // finish on its own with the no-offline-groups message.
            server.data().accounts.get("rita.readonly").groupIds = new HashSet<>(Arrays.asList(104L, 107L));
        }
        SynchronizationActivity sync = startSync(groups);
        waitUntil(sync::isFinishing);
        assertEquals(app.getString(R.string.no_offline_groups), message(dialog()));
    }

    @Test
    public void expiredSessionLeadsBackToLogin() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        synchronized (server.data()) {
            // With every session cleared, the server rejects rita's session on the sync's first
            // request.
            server.data().sessions.clear();
        }
        SynchronizationActivity sync = startSync(groups);
        // Polls because the dialog appears only after the server has replied.
        waitUntil(() -> message(dialog()).equals(app.getString(R.string.session_expired)));
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginViewActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // Besides the login screen starting, the sync screen must be finishing.
        assertTrue(sync.isFinishing());
    }

    @Test
    public void serverErrorShowsItsFaultAndMarksTheContacts() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // Facilities and Human Resources follow All Staff, whose contacts fail
        moreMobileGroups();
        // a contact point with no type, which the server answers with a fault
        DataStore.ContactPoint point;
        synchronized (server.data()) {
            // The first contact point of recipient 1001, a member of All Staff.
            point = server.data().recipients.get(1001L).contactPoints.get(0);
            point.type = null;
        }
        SynchronizationActivity sync = synced(groups);
        assertEquals(View.VISIBLE, sync.view.findViewById(R.id.groups_done).getVisibility());
        assertEquals(View.VISIBLE, sync.view.findViewById(R.id.contacts_error).getVisibility());
        // The toast carries the server's fault text, which names the point by its id.
        assertEquals("Contact point " + point.id + " has no type.", ShadowToast.getTextOfLatestToast());
        // the failed group's row marks the error; a group not synced that reuses the row does not
        ListView rows = sync.view.groupsList;
        View failed = row(rows, 0);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.group_error).getVisibility());
        // Passing the failed row as convertView makes the adapter reuse it for position 1, so the
        // error mark left from row 0 must be cleared for Facilities.
        View reused = rows.getAdapter().getView(1, failed, rows);
        assertEquals("Facilities", text(reused, R.id.group_name_label));
        // assertNotEquals accepts either GONE or INVISIBLE.
        assertNotEquals(View.VISIBLE, reused.findViewById(R.id.group_error).getVisibility());
    }
}
