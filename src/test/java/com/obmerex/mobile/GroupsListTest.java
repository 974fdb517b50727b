/*
 * Exercises the groups list after login. The tests cover which groups it shows before and after a
 * sync, the show-all and refresh paths to the server, local filtering compared with system search,
 * the last-sync label, offline mode, and both menus. The names and rows helpers read the list's
 * adapter directly, so every check reflects what the adapter currently holds. Tests change
 * server.data() inside synchronized blocks to set up server-side changes, and compare calls counts
 * to prove whether a step reached the server.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.SendRecord;
import app.state.AppState;

/** The groups list: local and online groups, filter, search, last sync, offline, menus. */
public class GroupsListTest extends GroupsTestBase {

    static List<String> names(GroupsListActivity groups) {
        // Builds each row's view through row() and reads its GroupName text, so the result follows
        // the list order.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < groups.screen.groupsList.getAdapter().getCount(); i++)
            names.add(text(row(groups.screen.groupsList, i), R.id.GroupName));
        return names;
    }

    static int rows(GroupsListActivity groups) {
        // Counts the adapter's items, which is the number that a filter, refresh or search
        // changes.
        return groups.screen.groupsList.getAdapter().getCount();
    }

    @Test
    public void localSyncedGroupsFirstThenAllOnlineAndRefresh() throws Exception {
        GroupsListActivity first = groupsAfterLogin().get();
        // rita now sees all 28 groups
        synchronized (server.data()) {
            // A null groupIds for rita.readonly is the state the later show-all count of 28 relies
            // on.
            server.data().accounts.get("rita.readonly").groupIds = null;
        }
        // The names returned here are what the list, opened again after the sync, must show, in
        // this order.
        List<String> mobile = moreMobileGroups();
        synced(first).view.okButton.performClick();

        // The list opened again shows the groups stored by the sync, in order, without the server
        int calls = calls("GetGroups");
        // Opens a fresh list instance; the unchanged GetGroups count afterwards shows that it read
        // local storage.
        GroupsListActivity groups = open(GroupsListActivity.class, GroupsListActivity.createIntent(app, false, false));
        assertEquals(mobile, names(groups));
        // The show-all button is visible while only the stored groups are listed, and gone once
        // all 28 online groups are shown.
        assertEquals(View.VISIBLE, groups.screen.findViewById(R.id.show_all_button).getVisibility());
        assertEquals(calls, calls("GetGroups"));

        groups.screen.findViewById(R.id.show_all_button).performClick();
        waitUntil(() -> rows(groups) == 28 && idle(groups.screen));
        assertEquals(View.GONE, groups.screen.findViewById(R.id.show_all_button).getVisibility());

        synchronized (server.data()) {
            // Removing group 128 on the server makes the refresh drop the count to 27.
            server.data().groups.remove(128L);
        }
        shadowOf(groups).clickMenuItem(R.id.refresh);
        waitUntil(() -> rows(groups) == 27 && idle(groups.screen));
        assertFalse(names(groups).contains("Test Group"));
        // the filter runs over the refreshed list only
        groups.screen.searchInput.setText("staff");
        // Only one of the 27 refreshed names contains 'staff'.
        assertEquals(1, rows(groups));
    }

    @Test
    public void filterAsYouTypeAndSystemSearch() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // Filtering is local and immediate: each assertion follows setText with no wait, and an
        // empty result also raises a toast.
        groups.screen.searchInput.setText("human");
        assertEquals(List.of("Human Resources"), names(groups));
        groups.screen.searchInput.setText("zzz");
        assertEquals(0, rows(groups));
        assertEquals("No Groups Found", ShadowToast.getTextOfLatestToast());
        groups.screen.searchInput.setText("");
        // Clearing the filter restores the 3 groups shown after login.
        assertEquals(3, rows(groups));

        // System search, unlike the filter, queries the server: a wait is needed, and the last
        // GetGroups request must carry the query text.
        groups.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Facil"));
        waitUntil(() -> rows(groups) == 1);
        assertEquals(List.of("Facilities"), names(groups));
        synchronized (server.data()) {
            assertTrue(server.data().lastRequests.get("GetGroups").contains("Facil"));
        }
        // a search that finds nothing says so and keeps the list
        groups.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
        // The empty_search toast signals that the search has ended; the view must be idle and the
        // earlier Facilities result must still be there.
        waitUntil(() -> app.getString(R.string.empty_search).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(idle(groups.screen));
        assertEquals(List.of("Facilities"), names(groups));
    }

    @Test
    public void lastSyncLabelAndOpeningAGroup() throws Exception {
        ActivityController<GroupsListActivity> controller = groupsAfterLogin();
        GroupsListActivity groups = controller.get();
        // With no sync recorded, the label reads None.
        assertEquals("None", groups.screen.lastSyncView.getText().toString());

        // a sync 2 hours ago is past the hour a sync lasts by default: the time shows in red
        SendRecord record = groups.syncManager.loadUserSettings(SWNApplication.session);
        // Backdates the stored record by 2 * 3600 * 1000 = 7,200,000 ms; pause and resume make the
        // screen read it again.
        record.timestamp = System.currentTimeMillis() - 2 * 3600 * 1000L;
        groups.syncManager.saveUserSettings(SWNApplication.session, record);
        controller.pause().resume();
        assertFalse("None".equals(groups.screen.lastSyncView.getText().toString()));
        // 0xffff0000 is opaque red in ARGB.
        assertEquals(0xffff0000, groups.screen.lastSyncView.getCurrentTextColor());

        ListView list = groups.screen.groupsList;
        // Tapping row 1 starts the contacts list with the group's name and id 104 as extras.
        list.performItemClick(row(list, 1), 1, 0);
        Intent contacts = nextStarted();
        assertEquals(ContactsListActivity.class.getName(), contacts.getComponent().getClassName());
        assertEquals("Facilities", contacts.getStringExtra("GROUP_NAME"));
        assertEquals(104L, contacts.getLongExtra("GROUP_ID", 0));
    }

    @Test
    public void workOfflineThenOnlineAgain() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // Work offline sets the global AppState.offline flag and finishes the screen, so a new
        // instance is opened to see offline behavior.
        shadowOf(groups).clickMenuItem(R.id.work_offline);
        assertTrue(AppState.offline);
        assertTrue(groups.isFinishing());

        // offline the list has nothing to show, and asks before going online
        GroupsListActivity offline = open(GroupsListActivity.class, GroupsListActivity.createIntent(app, false, false));
        // Offline, the list shows 0 rows, and the sync button raises the connection_failed dialog.
        assertEquals(0, rows(offline));
        offline.screen.findViewById(R.id.sync_button).performClick();
        assertEquals(app.getString(R.string.connection_failed), message(dialog()));
        shadowOf(offline).clickMenuItem(R.id.work_online);
        AlertDialog online = dialog();
        assertEquals(app.getString(R.string.online_message), message(online));
        // Confirming the online prompt clears the flag; the list then loads its 3 groups in the
        // background, so the test waits for them.
        click(online, AlertDialog.BUTTON_POSITIVE);
        assertFalse(AppState.offline);
        waitUntil(() -> rows(offline) == 3);
    }

    @Test
    public void settingsAndLogout() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // Settings and logout each start a screen; the test checks that logout also finishes the
        // list.
        shadowOf(groups).clickMenuItem(R.id.settings);
        assertEquals(UserSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(groups).clickMenuItem(R.id.logout);
        assertEquals(LoginViewActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(groups.isFinishing());
    }

    @Test
    public void menuKeyListActsOnTheChosenItem() throws Exception {
        GroupsListActivity groups = groupsAfterLogin().get();
        // The menu key opens a dialog list of four items, clicked here by index: 0 refreshes and 2
        // goes offline.
        groups.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowAlertDialog list = shadowOf(dialog());
        assertArrayEquals(new CharSequence[] {"Refresh", "Settings", "Work offline", "Logout"}, list.getItems());
        int calls = calls("GetGroups");
        list.clickOnItem(0);
        // Refresh from this list must reach the server, so the wait holds until GetGroups has been
        // called again and the view is idle.
        waitUntil(() -> calls("GetGroups") > calls && idle(groups.screen));
        assertEquals(3, rows(groups));
        list.clickOnItem(2);
        assertTrue(AppState.offline);
        assertTrue(groups.isFinishing());
    }
}
