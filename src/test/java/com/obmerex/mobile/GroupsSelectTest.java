/*
 * Tests how groups and recipients are chosen for a new message. selectGroups logs in as ann.admin
 * and opens SelectGroupsActivity with a fresh message id from AppState.newId. openGroup taps a row
 * and returns the ContactsLookupActivity intent; a test opens that intent and later hands its
 * result back to the select screen with receiveResult, because the test has to deliver the result
 * itself. The check states of the group cells (CHECKED, UNCHECKED, PARTIAL) and the
 * GetAddressesSummary request sent on Done show what was kept. server.data() is changed under its
 * lock to drive the refresh and error paths.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cell.GroupCell;
import app.data.RecipientGroup;
import app.model.PageInfo;
import app.model.PagedResult;
import app.state.AppState;

/** Choosing the groups and recipients of a new message. */
public class GroupsSelectTest extends GroupsTestBase {

    /** Opens the group choice for a new message, as the history's New message does. */
    SelectGroupsActivity newMessage(int groups) {
        // MESSAGE_ID carries a new id from AppState.newId; later intents must repeat this id.
        SelectGroupsActivity select = open(SelectGroupsActivity.class,
                new Intent(app, SelectGroupsActivity.class).putExtra("MESSAGE_ID", AppState.newId()));
        // Loading runs in the background, so the wait needs both the expected visibleItems count
        // and an idle view.
        waitUntil(() -> select.visibleItems.size() == groups && idle(select.view));
        return select;
    }

    /** Logs in as ann.admin, who sees all 28 groups, and opens the group choice. */
    SelectGroupsActivity selectGroups() throws Exception {
        logIn("ann.admin", "Welcome1!");
        // Waits for the screen that login starts; its intent is not checked here.
        awaitStarted();
        return newMessage(28);
    }

    static GroupCell group(SelectGroupsActivity select, int position) {
        // Rows of the group list are GroupCell views, which give access to their checkBox.
        return (GroupCell) row(select.view.listView, position);
    }

    static String contact(ContactsLookupActivity lookup, int position) {
        return text(row(lookup.contentView.listView, position), R.id.ContactName);
    }

    /** Opens the recipients of the group in the row, as a tap on the row does. */
    static Intent openGroup(SelectGroupsActivity select, int position) {
        ListView list = select.view.listView;
        list.performItemClick(row(list, position), position, 0);
        // Being static, this helper reads the next started activity from the application's shadow.
        Intent lookup = shadowOf(select.getApplication()).getNextStartedActivity();
        assertEquals(ContactsLookupActivity.class.getName(), lookup.getComponent().getClassName());
        return lookup;
    }

    static void showsRecipients(ContactsLookupActivity lookup, int count) {
        // Recipients load in the background, so callers wait for the count and an idle view
        // together.
        waitUntil(() -> lookup.recipients.size() == count && idle(lookup.contentView));
    }

    @Test
    public void wholeGroupAndPickedRecipientsGoToTheSummaryThenCompose() throws Exception {
        SelectGroupsActivity select = selectGroups();
        assertEquals("Building A - Floor 1", text(group(select, 1), R.id.GroupName));
        // Row 1 is checked as a whole group; the summary checks at the end expect it as group 112.
        group(select, 1).checkBox.performClick();
        // a group checked and unchecked again is not sent
        group(select, 2).checkBox.performClick();
        // A second click takes row 2 from CHECKED back to UNCHECKED; the summary must not list it
        // as 113.
        assertEquals(CustomCheckBox.CHECKED, group(select, 2).checkBox.state);
        group(select, 2).checkBox.performClick();
        assertEquals(CustomCheckBox.UNCHECKED, group(select, 2).checkBox.state);

        // two people of All Staff, picked in its recipients list
        Intent request = openGroup(select, 0);
        // The lookup intent carries group id 101 and the same message id, which ties the picks to
        // this message.
        assertEquals(101L, request.getLongExtra("GROUP_ID", 0));
        assertEquals(select.messageId, request.getStringExtra("MESSAGE_ID"));
        ContactsLookupActivity lookup = open(ContactsLookupActivity.class, request);
        showsRecipients(lookup, 90);
        // Clicking the check_area of the first two rows picks them, so the selected count reads 2.
        for (int i = 0; i < 2; i++)
            row(lookup.contentView.listView, i).findViewById(R.id.check_area).performClick();
        assertEquals("2", text(lookup.contentView, R.id.selected_count_textview));
        // Their ids are kept so the summary request can be checked for them.
        long first = lookup.adapter.getItemId(0), second = lookup.adapter.getItemId(1);
        lookup.contentView.findViewById(R.id.done_button).performClick();
        assertTrue(lookup.isFinishing());
        // Done finishes the lookup with result code 2, which the next line hands back to the
        // select screen.
        assertEquals(2, shadowOf(lookup).getResultCode());
        shadowOf(select).receiveResult(request, 2, null);
        // With 2 of 90 picked, row 0 shows a count of 2 and a PARTIAL check.
        assertEquals("2", text(group(select, 0), R.id.count));
        assertEquals(CustomCheckBox.PARTIAL, group(select, 0).checkBox.state);

        select.view.findViewById(R.id.done_button).performClick();
        // Done starts ComposeMessageActivity with the same message id.
        Intent compose = awaitStarted();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(select.messageId, compose.getStringExtra("MESSAGE_ID"));
        synchronized (server.data()) {
            String summary = server.data().lastRequests.get("GetAddressesSummary");
            // (?s) lets .* span line breaks; the pattern needs 112 as the first element inside
            // GroupIds. The two picked ids must appear, while 101, which was only partly picked,
            // and the unchecked 113 must not.
            assertTrue(summary, summary.matches("(?s).*GroupIds>\\s*<[^>]*>112<.*"));
            assertTrue(summary, summary.contains(">" + first + "<") && summary.contains(">" + second + "<"));
            assertFalse(summary, summary.contains(">101<") || summary.contains(">113<"));
        }
    }

    @Test
    public void recipientsListSelectedOnlyFilterSearchRefreshAndDetails() throws Exception {
        SelectGroupsActivity select = selectGroups();
        ContactsLookupActivity lookup = open(ContactsLookupActivity.class, openGroup(select, 0));
        showsRecipients(lookup, 90);
        // The name on row 3 is kept to check the selected-only view.
        String picked = contact(lookup, 3);
        row(lookup.contentView.listView, 3).findViewById(R.id.check_area).performClick();

        // Selected only is a toggle: the first click shows just the one pick, the second shows all
        // 90 again.
        shadowOf(lookup).clickMenuItem(R.id.selected_only);
        showsRecipients(lookup, 1);
        assertEquals(picked, contact(lookup, 0));
        shadowOf(lookup).clickMenuItem(R.id.selected_only);
        showsRecipients(lookup, 90);

        // Typing filters at once with no wait, unlike the system search below, which goes to the
        // server.
        lookup.contentView.searchEdit.setText("hall");
        assertEquals(1, lookup.recipients.size());
        assertEquals("Kevin Hall", contact(lookup, 0));
        lookup.contentView.searchEdit.setText("");
        assertEquals(90, lookup.recipients.size());

        // refresh, after the filter is cleared, reads the whole group again
        synchronized (server.data()) {
            // Removing 1043 from group 101 on the server is what the refresh must show as 89
            // recipients.
            server.data().groups.get(101L).members.remove(Long.valueOf(1043));
        }
        shadowOf(lookup).clickMenuItem(R.id.refresh);
        showsRecipients(lookup, 89);

        // System search queries the server: the last GetMobileBriefRecipients request must hold
        // the query, and James Smith is row 1 of the 2 results.
        lookup.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Smith"));
        showsRecipients(lookup, 2);
        assertEquals("James Smith", contact(lookup, 1));
        synchronized (server.data()) {
            assertTrue(server.data().lastRequests.get("GetMobileBriefRecipients").contains("Smith"));
        }
        // A search with no results sets searchParams back to null and keeps the 2 earlier results.
        lookup.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Nobody Here"));
        waitUntil(() -> lookup.searchParams == null);
        assertTrue(idle(lookup.contentView));
        assertEquals(2, lookup.recipients.size());

        ListView list = lookup.contentView.listView;
        // Tapping a recipient row opens details with CONTACT_ID equal to the adapter's item id.
        list.performItemClick(row(list, 0), 0, 0);
        Intent details = nextStarted();
        assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(lookup.adapter.getItemId(0), details.getLongExtra("CONTACT_ID", 0));
    }

    @Test
    public void localGroupsAllOnlineSelectedOnlyRefreshFilterAndSync() throws Exception {
        SelectGroupsActivity select = selectGroups();
        List<String> mobile = moreMobileGroups();
        // The test opens SynchronizationActivity itself, waits for OK to be enabled, then hands
        // RESULT_OK back so the select screen reloads all 28 groups.
        select.view.findViewById(R.id.sync_button).performClick();
        Intent sync = nextStarted();
        assertEquals(SynchronizationActivity.class.getName(), sync.getComponent().getClassName());
        SynchronizationActivity syncing = open(SynchronizationActivity.class, sync);
        waitUntil(() -> syncing.view.okButton.isEnabled());
        syncing.view.okButton.performClick();
        shadowOf(select).receiveResult(sync, Activity.RESULT_OK, null);
        waitUntil(() -> select.visibleItems.size() == 28 && idle(select.view));

        // a new message starts from the synced groups, in order
        SelectGroupsActivity local = newMessage(22);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 22; i++)
            names.add(text(group(local, i), R.id.GroupName));
        assertEquals(mobile, names);
        // the stored groups read by ids and a filter keep to both
        Vector ids = new Vector(Arrays.asList(109L, 101L));
        // Calls the repository directly with ids 109 and 101, the filter 'crisis' and page 1 of
        // size 20; only Crisis Management matches.
        PagedResult found = local.groupsRepository.getLocalGroups("crisis", ids, new PageInfo(1, 20), SWNApplication.session);
        assertEquals(1, found.items.size());
        assertEquals("Crisis Management", ((RecipientGroup) found.items.get(0)).name);
        local.view.searchEdit.setText("crisis");
        assertEquals(1, local.visibleItems.size());
        assertEquals("Crisis Management", text(group(local, 0), R.id.GroupName));
        // Crisis Management is checked while the filter is on; selected only later shows that the
        // check outlasts clearing the filter.
        group(local, 0).checkBox.performClick();
        local.view.searchEdit.setText("");
        assertEquals(22, local.visibleItems.size());

        // Show all loads the 28 online groups.
        local.view.findViewById(R.id.show_all_button).performClick();
        waitUntil(() -> local.visibleItems.size() == 28 && idle(local.view));
        // a search that finds nothing keeps the list and closes its progress
        local.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zeppelin"));
        // Here searchQuery returning to null marks the end of the search, as searchParams does in
        // the lookup.
        waitUntil(() -> local.searchQuery == null);
        assertTrue(idle(local.view));
        assertEquals(28, local.visibleItems.size());
        // Selected only shows just the one checked group, then toggles back to 28.
        shadowOf(local).clickMenuItem(R.id.selected_only);
        waitUntil(() -> local.visibleItems.size() == 1 && idle(local.view));
        assertEquals("Crisis Management", text(group(local, 0), R.id.GroupName));
        shadowOf(local).clickMenuItem(R.id.selected_only);
        waitUntil(() -> local.visibleItems.size() == 28 && idle(local.view));

        synchronized (server.data()) {
            server.data().groups.remove(128L);
        }
        // With group 128 removed on the server, refresh shows 27, and the filter then finds a
        // single row among them.
        shadowOf(local).clickMenuItem(R.id.refresh);
        waitUntil(() -> local.visibleItems.size() == 27 && idle(local.view));
        // the filter runs over the refreshed list only
        local.view.searchEdit.setText("crisis");
        assertEquals(1, local.visibleItems.size());
        shadowOf(local).clickMenuItem(R.id.settings);
        assertEquals(UserSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingAndTheMenuKeyList() throws Exception {
        SelectGroupsActivity select = selectGroups();
        // The menu key list holds the same four items as the groups list; item 1 opens settings.
        select.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        ShadowAlertDialog menu = shadowOf(dialog());
        assertArrayEquals(new CharSequence[] {"Refresh", "Settings", "Work offline", "Logout"}, menu.getItems());
        menu.clickOnItem(1);
        assertEquals(UserSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Back raises the cancel_prompt dialog; its negative button keeps the screen open.
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = dialog();
        assertEquals(app.getString(R.string.cancel_prompt), message(prompt));
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(select.isFinishing());
        select.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A second back press, answered with the positive button, finishes the screen.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(select.isFinishing());
    }

    @Test
    public void selectedOnlyAfterAnExpiredSessionTellsOfAServerError() throws Exception {
        SelectGroupsActivity select = selectGroups();
        // Row 0 is checked so that selected only has a group to ask for.
        group(select, 0).checkBox.performClick();
        synchronized (server.data()) {
            // Clearing the server's sessions makes the next refresh fail with session_expired.
            server.data().sessions.clear();
        }
        shadowOf(select).clickMenuItem(R.id.refresh);
        waitUntil(() -> message(dialog()).equals(app.getString(R.string.session_expired)));
        // the user leaves the prompt with back and asks for the selected groups
        AlertDialog expired = dialog();
        // Cancelling the dialog does what back does to it.
        expired.cancel();
        shadowOf(select).clickMenuItem(R.id.selected_only);
        // The wait needs an idle view and a dialog other than the expired one; that new dialog
        // must say server_error.
        waitUntil(() -> idle(select.view) && dialog() != expired);
        assertEquals(app.getString(R.string.server_error), message(dialog()));
    }
}
