/*
 * Drives the incident management screens through Robolectric against a running test server, as a
 * user moving from the message history into the console, details, comments, pickers, responses and
 * the new-task form. Each screen is built with start from the intent the previous action started,
 * and its controller is kept in screens so returnTo can later pause and resume it. Results go back
 * to a caller through deliver. Server loads happen off the test's thread, so tests poll with
 * waitUntil until the progress dialog closes or the list holds the expected rows. Test code reads
 * and changes the server's data only while holding the lock on server.data().
 */
package com.obmerex.mobile;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.IMSCommentsActivity;
import com.obmerex.mobile.activities.IMSConsoleActivity;
import com.obmerex.mobile.activities.IMSDetailsActivity;
import com.obmerex.mobile.activities.IMSGWBActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSNewTaskActivity;
import com.obmerex.mobile.activities.IMSSearchActivity;
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import app.alert.ImsMessage;
import app.data.Group;
import app.model.PageInfo;
import app.model.SessionToken;
import app.ui.BaseDialogView;
import server.DataStore;
import soap.XmlNode;

/** The incident management (IMS) screens against the stand-in server, logged in as ann.admin. */
public class ImsTest extends ServerTestBase {

    /**
     * Intent actions the tests compare against or build intents from. The console action both
     * opens the console from the history menu and carries search results back into a new console.
     */
    private static final String NEW_TASK = "com.obmerex.mobile.intent.action.IMS_NEW_TASK";
    private static final String EDIT_TASK = "com.obmerex.mobile.intent.action.IMS_EDIT_TASK";
    private static final String CONSOLE = "com.obmerex.mobile.intent.action.IMS_CONSOLE";

    /**
     * Controller of every activity start built, keyed by that activity, so returnTo can drive the
     * lifecycle of a screen already running. JUnit makes a new test instance per test, so the map
     * starts empty each time.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<>();
    /**
     * History screen from the latest login. consoleFromHistory opens the console from its menu, so
     * openConsole or scenarioTaskForm must run first or this is still null.
     */
    private MessagesHistoryActivity history;

    /**
     * The sort key, order and finish depth are static fields of the console class. Without this
     * reset, a reversed order or priority sort from orderAndSortReachTheServer, or a depth left
     * behind by a breadcrumb jump, would carry into later tests in the same process.
     */
    @Before
    public void consoleDefaults() {
        // What a new app process starts with: the console's first order and sort.
        IMSConsoleActivity.sortKey = "LastModified";
        IMSConsoleActivity.ascending = true;
        IMSConsoleActivity.finishDepth = 0;
    }

    // ---- console ----

    @Test
    public void consoleBrowsesLevelsPageByPage() throws Exception {
        // With the defaults from consoleDefaults, the root level lists the four events in this
        // order.
        IMSConsoleActivity root = openConsole();
        assertEquals(asList("Building A Fire", "Data Center Outage", "Medical Response Floor 2",
                "Quarterly Evacuation Drill"), names(root));
        IMSConsoleActivity event = drill(root, "Building A Fire");
        assertEquals(asList("Evacuation", "Staff relocation", "Damage assessment"), names(event));
        IMSConsoleActivity incident = drill(event, "Damage assessment");
        // A page holds 20 rows, and the footer is shown because the incident has more tasks than
        // that.
        assertEquals(20, names(incident).size());
        assertTrue(incident.view.adapter.showFooter);
        // The footer is the adapter's last row, at getCount() - 1. Clicking it fetches the next
        // page, which appends the remaining four tasks (20 + 4 = 24) and drops the footer because
        // nothing is left.
        incident.view.listView.performItemClick(null, incident.view.adapter.getCount() - 1, 0);
        waitUntil(() -> names(incident).size() == 24);
        // The last appended row, at index 23, is the one checked here.
        assertEquals("Damage assessment - task 20", names(incident).get(23));
        assertFalse(incident.view.adapter.showFooter);
    }

    @Test
    public void breadcrumbsGoBackToTheirLevel() throws Exception {
        IMSConsoleActivity root = openConsole();
        IMSConsoleActivity event = drill(root, "Building A Fire");
        IMSConsoleActivity incident = drill(event, "Evacuation");
        // The bar starts with Home, and each level's name is followed by a » separator.
        assertEquals(asList("Home", "»", "Building A Fire", "»", "Evacuation", "»"), crumbs(incident));
        // Tapping an ancestor's crumb finishes the current console. The event level then comes to
        // the front and stays open.
        crumb(incident, "Building A Fire").performClick();
        assertTrue(incident.isFinishing());
        returnTo(event);
        assertFalse(event.isFinishing());

        IMSConsoleActivity again = drill(event, "Evacuation");
        // Tapping Home from the incident level finishes that screen first.
        crumb(again, "Home").performClick();
        assertTrue(again.isFinishing());
        // Only when the event level is resumed does it finish as well. The chain therefore unwinds
        // one screen per resume until the root is reached, and the root stays open.
        returnTo(event);
        assertTrue(event.isFinishing());
        returnTo(root);
        assertFalse(root.isFinishing());
    }

    @Test
    public void refreshFetchesPastTheCache() throws Exception {
        IMSConsoleActivity root = openConsole();
        // The rename happens under the data lock, which every read of the server's data in this
        // class also takes.
        synchronized (server.data()) {
            entity("Building A Fire").name = "Building A Fire (renamed)";
        }
        // Resuming keeps the list already loaded, so the old name still shows. Only the refresh
        // item asks the server again.
        returnTo(root);
        assertEquals("Building A Fire", names(root).get(0));
        shadowOf(root).clickMenuItem(R.id.refresh);
        waitUntil(() -> names(root).get(0).equals("Building A Fire (renamed)"));
    }

    @Test
    public void orderAndSortReachTheServer() throws Exception {
        IMSConsoleActivity root = openConsole();
        // The order item flips the direction, so the same four events come back reversed.
        shadowOf(root).clickMenuItem(R.id.order);
        waitUntil(() -> names(root).get(0).equals("Quarterly Evacuation Drill"));
        assertEquals(asList("Quarterly Evacuation Drill", "Medical Response Floor 2", "Data Center Outage",
                "Building A Fire"), names(root));
        // Sorting by priority puts a header row above each group, and rows prints headers in
        // brackets. Here each of Critical, High, Medium and Low heads exactly one event.
        shadowOf(root).clickMenuItem(R.id.sort);
        waitUntil(() -> rows(root).get(0).equals("[Critical]"));
        assertEquals(asList("[Critical]", "Building A Fire", "[High]", "Data Center Outage", "[Medium]",
                "Medical Response Floor 2", "[Low]", "Quarterly Evacuation Drill"), rows(root));
    }

    @Test
    public void searchWithTagsListsWhatMatches() throws Exception {
        IMSConsoleActivity root = openConsole();
        shadowOf(root).clickMenuItem(R.id.search);
        // The search screen is built from the intent the menu item started.
        IMSSearchActivity search = start(IMSSearchActivity.class, nextStarted());
        search.view.filterField.setText("switch");
        search.view.incidentCheckBox.setChecked(true);
        search.view.taskCheckBox.setChecked(true);
        // The tag picker is opened and driven by pickTags, and its result is handed back to the
        // search screen, which shows the chosen tag name.
        search.findViewById(R.id.tags_button).performClick();
        Intent pick = nextStarted();
        deliver(search, pick, pickTags(start(IMSTagActivity.class, pick), "IT"));
        assertEquals("IT", text(search, R.id.tags));

        // Searching finishes the search screen and starts a console with the console action,
        // carrying the query in its extras.
        search.findViewById(R.id.search_button).performClick();
        Intent results = nextStarted();
        assertEquals(CONSOLE, results.getAction());
        assertTrue(search.isFinishing());
        IMSConsoleActivity found = showing(start(IMSConsoleActivity.class, results));
        // Incidents and tasks matching "switch" and tagged IT: the incident and two of its tasks.
        assertEquals(asList("Core switch failure", "Core switch failure - task 1", "Core switch failure - task 4"),
                names(found));
        // A results console shows Search Results in the bar where a level name would be.
        assertEquals(asList("Home", "»", "Search Results", "»"), crumbs(found));
    }

    @Test
    public void searchAgainOpensPrefilled() throws Exception {
        openConsole();
        // searchIntent builds the same extras the search screen sends: filter, types and Fire tag.
        IMSConsoleActivity found = showing(start(IMSConsoleActivity.class, searchIntent("task 1")));
        // Searching from a results console finishes that console and refills the search screen
        // from its extras. Events stay unchecked because SEARCH_TYPES names only incidents and
        // tasks.
        shadowOf(found).clickMenuItem(R.id.search);
        IMSSearchActivity search = start(IMSSearchActivity.class, nextStarted());
        assertTrue(found.isFinishing());
        assertEquals("task 1", search.view.filterField.getText().toString());
        assertFalse(search.view.eventCheckBox.isChecked());
        assertTrue(search.view.incidentCheckBox.isChecked());
        assertTrue(search.view.taskCheckBox.isChecked());
        assertEquals("Fire", text(search, R.id.tags));
    }

    @Test
    public void searchThatFindsNothingSaysSo() throws Exception {
        openConsole();
        IMSConsoleActivity found = start(IMSConsoleActivity.class, searchIntent("no such words"));
        // An empty result shows the notification view and hides the list, rather than showing an
        // empty list.
        waitUntil(() -> found.findViewById(R.id.notification).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, found.view.listView.getVisibility());
    }

    @Test
    public void aSearchByTagsAloneListsWhatCarriesThemAndOpensPrefilled() throws Exception {
        openConsole();
        // No FILTER extra is given, so only the types and the IT tag narrow the results.
        Intent tagsOnly = new Intent(CONSOLE).putExtra("SEARCH_TYPES", "MobileIncidentMobileTask")
                .putExtra("TAG_IDS", new String[] {label("IT")}).putExtra("TAG_NAMES", new String[] {"IT"});
        IMSConsoleActivity found = showing(start(IMSConsoleActivity.class, tagsOnly));
        assertEquals(asList("Home", "»", "Search Results", "»"), crumbs(found));
        // Every incident and task carrying IT is listed, across two different incidents.
        assertEquals(asList("Core switch failure", "Core switch failure - task 1", "Core switch failure - task 4",
                "Customer communication", "Customer communication - task 1"), names(found));
        shadowOf(found).clickMenuItem(R.id.search);
        IMSSearchActivity search = start(IMSSearchActivity.class, nextStarted());
        assertTrue(search.view.incidentCheckBox.isChecked());
        assertEquals("IT", text(search, R.id.tags));
    }

    @Test
    public void aLaterPageThatComesBackEmptyEndsTheList() throws Exception {
        IMSConsoleActivity incident = drill(drill(openConsole(), "Building A Fire"), "Damage assessment");
        // The removal happens after the first page was shown, so the console still offers a
        // footer.
        synchronized (server.data()) {
            // Another user removes four tasks, so the 20 shown are all there are.
            for (String name : names(incident).subList(0, 4))
                server.data().entities.remove(entity(name).id);
        }
        // The next page now comes back empty. The footer must go and the 20 rows must stay
        // unchanged.
        incident.view.listView.performItemClick(null, incident.view.adapter.getCount() - 1, 0);
        waitUntil(() -> !incident.view.adapter.showFooter);
        assertEquals(20, names(incident).size());
    }

    @Test
    public void aResponsesRequestSentAgainCarriesItsNewPage() {
        Group alert = new Group();
        alert.key = "50016";
        SessionToken token = new SessionToken(0);
        token.sessionId = "session";
        token.sessionIdHash = "hash";
        ImsMessage message = new ImsMessage("GetGwbs", token, "ann.admin", "Welcome1!", alert, new PageInfo(1, 20));
        message.getEnvelope();
        message.paging = new PageInfo(2, 20);
        // PageIndex is read back as a Long, hence the 2L comparison.
        XmlNode paging = (XmlNode) message.getEnvelope().bodyOut.getChild("Pagination");
        assertEquals(2L, paging.getChild("PageIndex"));
    }

    @Test
    public void settingsOpenFromTheConsole() throws Exception {
        // The settings item opens the user settings screen by component class, not by action.
        shadowOf(openConsole()).clickMenuItem(R.id.settings);
        assertEquals(UserSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void closingATaskReloadsTheConsole() throws Exception {
        IMSConsoleActivity incident = evacuation();
        tap(incident, "Evacuation - task 2");
        Intent detailsIntent = nextStarted();
        // The intent is kept so the details screen's result can later be delivered back to the
        // incident level that started it.
        IMSDetailsActivity details = idle(start(IMSDetailsActivity.class, detailsIntent));
        shadowOf(details).clickMenuItem(R.id.close);
        waitUntil(details::isFinishing);
        // Closing finishes the details screen with RESULT_CANCELED, and the server marks the task
        // Closed.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        assertEquals("Closed", entity("Evacuation - task 2").status);

        // Delivering that result and resuming the incident level is what triggers the reload
        // checked below.
        deliver(incident, detailsIntent, details);
        returnTo(incident);
        // Closing changed the task, so the fresh list shows it last, as the latest modified.
        waitUntil(() -> names(incident).get(3).equals("Evacuation - task 2"));
    }

    // ---- item details ----

    @Test
    public void detailsShowATask() throws Exception {
        // The title and the visible task options set a task apart from an incident, whose title
        // reads Incident Details.
        IMSDetailsActivity details = openTask(evacuation(), "Evacuation - task 1");
        assertEquals("Task Details", details.getTitle().toString());
        assertEquals("Evacuation - task 1", text(details, R.id.name));
        assertEquals("Step 1 of evacuation", text(details, R.id.description));
        assertEquals("High", text(details, R.id.priority));
        assertEquals("Open", text(details, R.id.status));
        assertEquals("Building A", text(details, R.id.location));
        assertEquals("Fire", text(details, R.id.tags));
        // The task options block is shown for a task.
        assertEquals(View.VISIBLE, details.findViewById(R.id.task_options).getVisibility());
    }

    @Test
    public void taskLocationAndTagsAreSaved() throws Exception {
        IMSConsoleActivity incident = evacuation();
        IMSDetailsActivity details = openTask(incident, "Evacuation - task 2");
        // Each picker is started from the details screen and its result delivered back before
        // saving, so the form holds both choices when Save is tapped.
        details.findViewById(R.id.location_button).performClick();
        Intent pick = nextStarted();
        deliver(details, pick, pickLocation(start(IMSLocationsActivity.class, pick), "Warehouse"));
        details.findViewById(R.id.tags_button).performClick();
        pick = nextStarted();
        deliver(details, pick, pickTags(start(IMSTagActivity.class, pick), "Fire", "Hazmat"));
        assertEquals("Warehouse", text(details, R.id.location));
        assertEquals("Fire, Hazmat", text(details, R.id.tags));

        // Save finishes the details screen only once the server has accepted the change.
        shadowOf(details).clickMenuItem(R.id.save);
        waitUntil(details::isFinishing);
        DataStore.Entity task = entity("Evacuation - task 2");
        assertEquals("Warehouse", server.data().locations.get(task.locationId).name);
        // Label ids are stored in the order the tags were picked.
        assertEquals(asList(label("Fire"), label("Hazmat")), task.labelIds);
        assertEquals("In Progress", task.status);

        // Reopening loads the task from the server again, so this checks what was stored rather
        // than what the form still held.
        IMSDetailsActivity reopened = openTask(incident, "Evacuation - task 2");
        assertEquals("Warehouse", text(reopened, R.id.location));
        assertEquals("Fire, Hazmat", text(reopened, R.id.tags));
    }

    @Test
    public void aFailedSaveShowsTheServerError() throws Exception {
        // The task is deleted on the server after the form loaded, so the save fails.
        IMSDetailsActivity details = openTask(evacuation(), "Evacuation - task 1");
        String id = entity("Evacuation - task 1").id;
        synchronized (server.data()) {
            server.data().entities.remove(id);
        }
        shadowOf(details).clickMenuItem(R.id.save);
        // Waits until the progress dialog has closed, which happens whether the save succeeded or
        // failed.
        waitUntil(() -> !busy(details));
        // The dialog shows the server's own error text, including the missing id.
        assertEquals("No such entity: " + id, shadowOf(dialog()).getMessage().toString());
        // On failure the details screen stays open, keeping the form.
        assertFalse(details.isFinishing());
    }

    // ---- comments ----

    @Test
    public void aPostedCommentIsStoredAndListed() throws Exception {
        // openDetails reaches the event's details through row selection and the details menu item,
        // since tapping an event row drills into it instead.
        IMSCommentsActivity comments = openComments(openDetails(openConsole(), "Building A Fire"));
        comments.screen.commentInput.setText("Fire brigade on site.");
        comments.screen.postButton.performClick();
        // The event already has two comments, so the new one makes three, listed last.
        waitUntil(() -> texts(comments.screen.commentList, R.id.text).size() == 3);
        assertEquals(asList("Team dispatched.", "Update: situation under control.", "Fire brigade on site."),
                texts(comments.screen.commentList, R.id.text));
        // The server stores the comment third, under the logged-in user's display name.
        DataStore.Comment stored = entity("Building A Fire").comments.get(2);
        assertEquals("Fire brigade on site.", stored.text);
        assertEquals("Ann Admin", stored.userName);
    }

    @Test
    public void moreCommentsLoadPageByPage() throws Exception {
        // Twenty notes added to the two existing comments make 22. The first page holds 20: the
        // two old comments plus Note 1 to Note 18.
        synchronized (server.data()) {
            for (int i = 1; i <= 20; i++)
                server.data().addComment(entity("Building A Fire"), server.data().accounts.get("tom.twofactor"),
                        null, "Note " + i);
        }
        IMSCommentsActivity comments = openComments(openDetails(openConsole(), "Building A Fire"));
        assertEquals(20, texts(comments.screen.commentList, R.id.text).size());
        ListView list = comments.screen.commentList;
        // The last row is the footer, and clicking it loads the second page with Note 19 and Note
        // 20, so Note 20 ends up at index 21.
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitUntil(() -> texts(list, R.id.text).size() == 22);
        assertEquals("Note 20", texts(list, R.id.text).get(21));
    }

    // ---- locations and tags ----

    @Test
    public void aNewLocationIsStoredAndListed() throws Exception {
        IMSLocationsActivity locations = openLocations();
        // The add item has the id new_location on both the locations screen and the tags screen.
        shadowOf(locations).clickMenuItem(R.id.new_location);
        type("Loading Dock");
        waitUntil(() -> texts(locations.view.list, R.id.text).contains("Loading Dock"));
        // The name typed into the dialog reaches the server's locations, not just the list.
        assertTrue(names(server.data().locations).contains("Loading Dock"));
    }

    @Test
    public void locationsRefresh() throws Exception {
        IMSLocationsActivity locations = openLocations();
        synchronized (server.data()) {
            // Added straight to the server, so the screen has not fetched it yet.
            server.data().addItem(server.data().locations, "loc-new", "Roof");
        }
        // Resuming the screen does not refetch, so Roof is still missing until refresh is used.
        returnTo(locations);
        assertFalse(texts(locations.view.list, R.id.text).contains("Roof"));
        shadowOf(locations).clickMenuItem(R.id.refresh);
        waitUntil(() -> texts(locations.view.list, R.id.text).contains("Roof"));
    }

    @Test
    public void aNewTagIsStoredAndListed() throws Exception {
        IMSTagActivity tags = openTags();
        shadowOf(tags).clickMenuItem(R.id.new_location);
        type("Flooding");
        waitUntil(() -> texts(tags.view.list, R.id.device_label).contains("Flooding"));
        assertTrue(names(server.data().labels).contains("Flooding"));
    }

    @Test
    public void tagsRefresh() throws Exception {
        IMSTagActivity tags = openTags();
        synchronized (server.data()) {
            server.data().addItem(server.data().labels, "label-new", "Power");
        }
        shadowOf(tags).clickMenuItem(R.id.refresh);
        waitUntil(() -> texts(tags.view.list, R.id.device_label).contains("Power"));
    }

    @Test
    public void backWithChangedTagsAsksAndCanDiscard() throws Exception {
        IMSTagActivity tags = openTags();
        // Tapping a row toggles that tag, so the selection now differs from the one the screen
        // opened with.
        tap(tags.view.list, R.id.device_label, "Drill");
        // Back is sent through onKeyDown, which asks before leaving when the selection changed.
        tags.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = dialog();
        assertEquals("Do you want to save your changes?", shadowOf(prompt).getMessage().toString());
        // The negative button discards: the screen finishes with RESULT_CANCELED, so the caller
        // keeps its old tags.
        click(prompt, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(tags.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tags).getResultCode());
    }

    // ---- responses (GWB) ----

    @Test
    public void responsesOfATaskLoadPageByPageAndRefresh() throws Exception {
        synchronized (server.data()) {
            // Pointing the task at this alert gives its responses screen 28 rows to page through.
            entity("Evacuation - task 1").alertId = "50016"; // the task's alert got 28 responses
        }
        IMSDetailsActivity details = openTask(evacuation(), "Evacuation - task 1");
        shadowOf(details).clickMenuItem(R.id.gwb);
        Intent intent = nextStarted();
        assertEquals("50016", intent.getStringExtra("ALERT_ID"));
        IMSGWBActivity gwb = idle(start(IMSGWBActivity.class, intent));
        ListView list = gwb.view.listView;
        // The first page holds 20 responses. Each title contains " via ".
        assertEquals(20, texts(list, R.id.text).size());
        assertTrue(texts(list, R.id.title).get(0).contains(" via "));
        // The footer is the last row, and loading the next page adds the remaining 8 responses (20
        // + 8 = 28).
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitUntil(() -> texts(list, R.id.text).size() == 28);

        // Refresh drops back to the first page of 20. Loading again must reach 28, which needs the
        // request to carry page 2 again, as the envelope test checks.
        shadowOf(gwb).clickMenuItem(R.id.refresh);
        waitUntil(() -> !busy(gwb));
        assertEquals(20, texts(list, R.id.text).size());
        list.performItemClick(null, list.getAdapter().getCount() - 1, 0);
        waitUntil(() -> texts(list, R.id.text).size() == 28);
    }

    // ---- new task ----

    @Test
    public void aNewTaskIsSentWithItsSettings() throws Exception {
        IMSConsoleActivity incident = drill(drill(openConsole(), "Data Center Outage"), "Core switch failure");
        shadowOf(incident).clickMenuItem(R.id.new_task);
        Intent intent = nextStarted();
        assertEquals(NEW_TASK, intent.getAction());
        IMSNewTaskActivity form = bound(start(IMSNewTaskActivity.class, intent));
        // The form for a new task shows Next, because Done leads on to group selection rather than
        // saving.
        assertEquals("Next", text(form, R.id.done_button));
        assertEquals("Core switch failure", text(form, R.id.associate_with));

        form.findViewById(R.id.priority_button).performClick();
        // Picks the fourth priority in the dialog, which the form then shows as Low.
        shadowOf(dialog()).clickOnItem(3);
        form.findViewById(R.id.location_button).performClick();
        Intent pick = nextStarted();
        deliver(form, pick, pickLocation(start(IMSLocationsActivity.class, pick), "Data Center"));
        form.findViewById(R.id.tags_button).performClick();
        pick = nextStarted();
        deliver(form, pick, pickTags(start(IMSTagActivity.class, pick), "IT"));
        assertEquals("Low", text(form, R.id.priority));
        assertEquals("Data Center", text(form, R.id.location));
        assertEquals("IT", text(form, R.id.tags));

        // Done finishes the form and starts group selection for the message the task rides on.
        form.findViewById(R.id.done_button).performClick();
        assertTrue(form.isFinishing());
        Intent next = nextStarted();
        assertEquals(SelectGroupsActivity.class.getName(), next.getComponent().getClassName());
        // The server makes the task from the message's IMS feature.
        String alert = sendMessage(next).id;
        // Finds the task the server created for the sent alert. If there is more than one, the
        // last match wins; if there is none, task stays null and the next line fails.
        DataStore.Entity task = null;
        for (DataStore.Entity e : server.data().entities.values())
            if (alert.equals(e.alertId))
                task = e;
        assertEquals("MobileTask", task.type);
        // The new task is placed under the incident whose console level opened the form.
        assertEquals(entity("Core switch failure").id, task.parentId);
        assertEquals("Low", server.data().priorities.get(task.priorityId).name);
        assertEquals("Data Center", server.data().locations.get(task.locationId).name);
        assertEquals(asList(label("IT")), task.labelIds);
    }

    @Test
    public void aNewTaskIsAssociatedWithAPickedIncident() throws Exception {
        IMSNewTaskActivity form = newTaskForm();
        // Opened from the root console, the form starts with the Default incident.
        assertEquals("Default incident", text(form, R.id.associate_with));
        form.findViewById(R.id.associate_button).performClick();
        Intent associate = nextStarted();
        assertEquals("com.obmerex.mobile.intent.action.IMS_ASSOCIATE", associate.getAction());

        // In associate mode the console lists events, and tapping one opens its incidents.
        IMSConsoleActivity events = showing(start(IMSConsoleActivity.class, associate));
        tap(events, "Data Center Outage");
        Intent incidentsIntent = nextStarted();
        IMSConsoleActivity incidents = showing(start(IMSConsoleActivity.class, incidentsIntent));
        // Tapping an incident in this mode finishes the screen with the choice instead of drilling
        // further.
        tap(incidents, "Customer communication");
        assertTrue(incidents.isFinishing());
        // The incidents screen's result goes to the events screen, which then finishes too and
        // passes the choice on to the form.
        deliver(events, incidentsIntent, incidents);
        assertTrue(events.isFinishing());
        deliver(form, associate, events);
        assertEquals("Customer communication", text(form, R.id.associate_with));
    }

    @Test
    public void aScenarioTaskShowsItsNames() throws Exception {
        // scenarioTaskForm opens the form of a message whose IMS settings came from a scenario,
        // and the form shows the stored ids as names.
        IMSNewTaskActivity form = scenarioTaskForm();
        CheckBox enabled = (CheckBox) form.findViewById(R.id.ims_enabled);
        assertEquals(View.VISIBLE, enabled.getVisibility());
        assertTrue(enabled.isChecked());
        assertEquals("Critical", text(form, R.id.priority));
        assertEquals("Headquarters", text(form, R.id.location));
        assertEquals("IT", text(form, R.id.tags));
        assertEquals("Core switch failure", text(form, R.id.associate_with));
    }

    @Test
    public void theIncidentAScenarioTaskNamedStillShowsItsDetails() throws Exception {
        // scenarioTaskForm leaves history set, so consoleFromHistory can open the console without
        // logging in again.
        scenarioTaskForm();
        IMSConsoleActivity event = drill(consoleFromHistory(), "Data Center Outage");
        IMSDetailsActivity details = openDetails(event, "Core switch failure");
        // Running the scenario did not replace the incident it named: its title, description and
        // priority still show.
        assertEquals("Incident Details", details.getTitle().toString());
        assertEquals("Replace the failed core switch", text(details, R.id.description));
        assertEquals("Critical", text(details, R.id.priority));
    }

    @Test
    public void editingATaskCanTurnItOff() throws Exception {
        IMSNewTaskActivity form = newTaskForm();
        form.findViewById(R.id.done_button).performClick();
        // The group selection intent carries the id of the message the form belongs to.
        String messageId = nextStarted().getStringExtra("MESSAGE_ID");

        // editIntent reopens the form in edit mode for that message, as the compose screen does.
        IMSNewTaskActivity edit = bound(start(IMSNewTaskActivity.class, editIntent(form, messageId)));
        CheckBox enabled = (CheckBox) edit.findViewById(R.id.ims_enabled);
        assertTrue(enabled.isChecked());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.fields).getVisibility());
        // Unchecking the enabled box hides the task's fields.
        enabled.performClick();
        assertEquals(View.GONE, edit.findViewById(R.id.fields).getVisibility());
        // In edit mode Done only finishes the form and starts no further screen, so nextStarted
        // gives null.
        edit.findViewById(R.id.done_button).performClick();
        assertTrue(edit.isFinishing());
        assertNull(nextStarted());

        // Reopening shows the task still turned off, so the choice was kept for that message.
        IMSNewTaskActivity again = bound(start(IMSNewTaskActivity.class, editIntent(form, messageId)));
        assertFalse(((CheckBox) again.findViewById(R.id.ims_enabled)).isChecked());
        assertEquals(View.GONE, again.findViewById(R.id.fields).getVisibility());
    }

    // ---- helpers ----

    /** Logs in as ann.admin and opens the console from the history screen's menu. */
    private IMSConsoleActivity openConsole() throws Exception {
        // Keeps the history screen, because other helpers open the console from its menu later.
        history = logInToHistory("ann.admin", "Welcome1!", null);
        return consoleFromHistory();
    }

    private IMSConsoleActivity consoleFromHistory() {
        shadowOf(history).clickMenuItem(R.id.ims_console);
        Intent intent = nextStarted();
        assertEquals(CONSOLE, intent.getAction());
        return showing(start(IMSConsoleActivity.class, intent));
    }

    /** The console's results of a search for incidents and tasks tagged Fire, as the search screen asks. */
    private Intent searchIntent(String filter) {
        // With tags from label, the ids are looked up on the server, so the intent matches the
        // stored Fire tag.
        return new Intent(CONSOLE).putExtra("FILTER", filter).putExtra("SEARCH_TYPES", "MobileIncidentMobileTask")
                .putExtra("TAG_IDS", new String[] {label("Fire")}).putExtra("TAG_NAMES", new String[] {"Fire"});
    }

    /** The task form the compose screen opens for a message. */
    private static Intent editIntent(Activity from, String messageId) {
        // Needs only a context to build the component, so any running screen can serve as from.
        return new Intent(from, IMSNewTaskActivity.class).setAction(EDIT_TASK).putExtra("MESSAGE_ID", messageId);
    }

    /**
     * Runs scenario "IT Outage Callout" (its IMS task under the incident "Core switch failure") and
     * opens the message's task form as the compose screen does.
     */
    private IMSNewTaskActivity scenarioTaskForm() throws Exception {
        synchronized (server.data()) {
            // Sets the IMS parent of scenario 703's message before login, so the form later names
            // that incident.
            server.data().scenarios.get(703L).message.ims.parentId = entity("Core switch failure").id;
        }
        history = logInToHistory("ann.admin", "Welcome1!", null);
        history.findViewById(R.id.scenario_button).performClick();
        ScenariosActivity scenarios = idle(start(ScenariosActivity.class, nextStarted()));
        // Waits until the scenarios have loaded, because tapping needs the named row to be in the
        // list.
        waitUntil(() -> scenarios.items != null && !scenarios.items.isEmpty());
        tap(scenarios.view.list, R.id.name, "IT Outage Callout");
        // Uses awaitStarted here, as sendMessage does, where the next screen is started only after
        // a server call.
        String messageId = awaitStarted().getStringExtra("MESSAGE_ID");
        return bound(start(IMSNewTaskActivity.class, editIntent(history, messageId)));
    }

    /** Selects a row (as the trackball or D-pad does) and opens its details from the menu. */
    private IMSDetailsActivity openDetails(IMSConsoleActivity console, String name) {
        // Selects the row rather than clicking it, since a click would drill into it or open it.
        // The details item then acts on the selected row.
        console.view.onItemSelected(console.view.listView, null, position(console, name), 0);
        shadowOf(console).clickMenuItem(R.id.details);
        return idle(start(IMSDetailsActivity.class, nextStarted()));
    }

    /** Taps a task in the console and opens its details. */
    private IMSDetailsActivity openTask(IMSConsoleActivity console, String name) {
        tap(console, name);
        return idle(start(IMSDetailsActivity.class, nextStarted()));
    }

    private IMSCommentsActivity openComments(IMSDetailsActivity details) {
        shadowOf(details).clickMenuItem(R.id.comments);
        return idle(start(IMSCommentsActivity.class, nextStarted()));
    }

    /** The form the root console's New task opens. */
    private IMSNewTaskActivity newTaskForm() throws Exception {
        shadowOf(openConsole()).clickMenuItem(R.id.new_task);
        return bound(start(IMSNewTaskActivity.class, nextStarted()));
    }

    /** The incident Evacuation's level of the console. */
    private IMSConsoleActivity evacuation() throws Exception {
        return drill(drill(openConsole(), "Building A Fire"), "Evacuation");
    }

    /** The locations screen, from a new task's form. */
    private IMSLocationsActivity openLocations() throws Exception {
        newTaskForm().findViewById(R.id.location_button).performClick();
        return idle(start(IMSLocationsActivity.class, nextStarted()));
    }

    /** The tags screen, from a new task's form. */
    private IMSTagActivity openTags() throws Exception {
        newTaskForm().findViewById(R.id.tags_button).performClick();
        return idle(start(IMSTagActivity.class, nextStarted()));
    }

    private static IMSLocationsActivity pickLocation(IMSLocationsActivity locations, String name) {
        // Waits for the list to load before looking for the row. Tapping a location picks it and
        // finishes the screen.
        idle(locations);
        tap(locations.view.list, R.id.text, name);
        assertTrue(locations.isFinishing());
        return locations;
    }

    /** Toggles the named tags, taps Done and confirms. */
    private static IMSTagActivity pickTags(IMSTagActivity tags, String... names) {
        idle(tags);
        for (String name : names)
            tap(tags.view.list, R.id.device_label, name);
        tags.findViewById(R.id.done_button).performClick();
        // Confirms the dialog that Done shows, so the picked tags are kept.
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(tags.isFinishing());
        return tags;
    }

    /** Types a name into the add dialog shown last and taps OK. */
    private static void type(String name) {
        AlertDialog add = dialog();
        ((EditText) ((ViewGroup) shadowOf(add).getView()).getChildAt(0)).setText(name);
        click(add, AlertDialog.BUTTON_POSITIVE);
    }

    /** Sends the message whose groups the next screen selects: first group, Done, subject, Send. */
    private DataStore.Message sendMessage(Intent selectGroups) {
        SelectGroupsActivity groups = start(SelectGroupsActivity.class, selectGroups);
        // Waits until the groups have loaded, so row 0 exists.
        waitUntil(() -> !groups.visibleItems.isEmpty());
        ListView list = groups.view.listView;
        ((app.cell.GroupCell) list.getAdapter().getView(0, null, list)).checkBox.performClick();
        groups.findViewById(R.id.done_button).performClick();
        com.obmerex.mobile.activities.ComposeMessageActivity compose =
                start(com.obmerex.mobile.activities.ComposeMessageActivity.class, awaitStarted());
        compose.composeView.subjectEdit.setText("Core switch replacement");
        compose.composeView.bodyEdit.setText("Replace the core switch tonight.");
        compose.composeView.sendButton.performClick();
        // The server records the sent message on its own thread, so the wait reads it under the
        // lock.
        waitUntil(() -> {
            synchronized (server.data()) {
                return server.data().lastSentMessage != null;
            }
        });
        // Read after the wait, once lastSentMessage is known to be set.
        return server.data().lastSentMessage;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // The intent is copied so the activity gets its own instance. setup takes it through
        // create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, new Intent(intent)).setup();
        screens.put(controller.get(), controller);
        return controller.get();
    }

    /** The user comes back to a screen. */
    private void returnTo(Activity screen) {
        // Pausing and resuming plays the user leaving and coming back. Consoles finish on resume
        // during a breadcrumb jump and reload after a result arrives.
        screens.get(screen).pause().resume();
    }

    /** Hands the result the finished screen set to the screen that started it for a result. */
    private static void deliver(Activity to, Intent request, Activity finished) {
        // Uses the result code and data the finished screen set, in the same shape a real result
        // would arrive.
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static IMSConsoleActivity showing(IMSConsoleActivity console) {
        // The adapter is null until the first load binds it, so both checks are needed before
        // reading rows.
        waitUntil(() -> console.view.adapter != null && !busy(console));
        return console;
    }

    private static <T extends BaseActivity> T idle(T screen) {
        waitUntil(() -> !busy(screen));
        return screen;
    }

    /** Waits until the form got its priorities, the last step of its loading. */
    private static IMSNewTaskActivity bound(IMSNewTaskActivity form) {
        // Waiting for the dialog alone is not enough: priorities load last, so the form counts as
        // ready only once they are set.
        waitUntil(() -> form.priorities != null && !busy(form));
        return form;
    }

    private static boolean busy(BaseActivity screen) {
        BaseDialogView view = screen.getView();
        // A null dialog means none was ever shown, which counts as not busy.
        return view.progressDialog != null && view.progressDialog.isShowing();
    }

    private IMSConsoleActivity drill(IMSConsoleActivity console, String name) {
        tap(console, name);
        // Tapping a level row starts a console for the level below it.
        return showing(start(IMSConsoleActivity.class, nextStarted()));
    }

    private static void tap(IMSConsoleActivity console, String name) {
        console.view.listView.performItemClick(null, position(console, name), 0);
    }

    private static int position(IMSConsoleActivity console, String name) {
        // Searches rows, headers included, because performItemClick takes adapter positions, and
        // those count the header rows.
        int position = rows(console).indexOf(name);
        assertTrue(name, position >= 0);
        return position;
    }

    /** Taps the list row whose text view shows the text. */
    private static void tap(ListView list, int textId, String text) {
        // The index in texts is used as the adapter position.
        int position = texts(list, textId).indexOf(text);
        assertTrue(text, position >= 0);
        list.performItemClick(null, position, 0);
    }

    /** The items the console lists, with the section headers in brackets. */
    private static List<String> rows(IMSConsoleActivity console) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < console.view.adapter.getCount(); i++) {
            Object row = console.view.adapter.getItem(i);
            // Items for which getItem returns null are left out. Group items contribute their
            // coverUrl, which is what the name checks compare.
            if (row != null)
                rows.add(row instanceof Group ? ((Group) row).coverUrl : "[" + row + "]");
        }
        return rows;
    }

    private static List<String> names(IMSConsoleActivity console) {
        List<String> names = new ArrayList<>();
        // Drops the bracketed section headers, leaving only item names.
        for (String row : rows(console))
            if (!row.startsWith("["))
                names.add(row);
        return names;
    }

    /** What the rows of a list show in the given text view (rows without it are left out). */
    private static List<String> texts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView is called with no view to reuse, so every row gets a freshly built view.
            TextView text = list.getAdapter().getView(i, null, list).findViewById(textId);
            if (text != null)
                texts.add(text.getText().toString());
        }
        return texts;
    }

    private static List<String> crumbs(IMSConsoleActivity console) {
        List<String> crumbs = new ArrayList<>();
        ViewGroup bar = console.findViewById(R.id.bread_crumbs);
        for (int i = 0; i < bar.getChildCount(); i++)
            crumbs.add(((TextView) bar.getChildAt(i)).getText().toString());
        return crumbs;
    }

    /**
     * Fails the test with the crumb's name if no crumb shows that text.
     */
    private static View crumb(IMSConsoleActivity console, String name) {
        ViewGroup bar = console.findViewById(R.id.bread_crumbs);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((TextView) bar.getChildAt(i)).getText().toString().equals(name))
                return bar.getChildAt(i);
        throw new AssertionError(name);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first entity with that name, or fails the test if there is none.
     */
    private DataStore.Entity entity(String name) {
        synchronized (server.data()) {
            for (DataStore.Entity e : server.data().entities.values())
                if (e.name.equals(name))
                    return e;
        }
        throw new AssertionError(name);
    }

    /**
     * Returns the id of the first tag with that name, or fails the test.
     */
    private String label(String name) {
        synchronized (server.data()) {
            for (DataStore.Item i : server.data().labels.values())
                if (i.name.equals(name))
                    return i.id;
        }
        throw new AssertionError(name);
    }

    /**
     * Copies the names under the lock so a concurrent server change cannot disturb the iteration.
     */
    private List<String> names(Map<String, DataStore.Item> items) {
        List<String> names = new ArrayList<>();
        synchronized (server.data()) {
            for (DataStore.Item i : items.values())
                names.add(i.name);
        }
        return names;
    }

    @Test
    public void aTagWithABlankNameIsListedBesideTheOthers() throws Exception {
        IMSDetailsActivity details = openTask(evacuation(), "Evacuation - task 1");
        details.findViewById(R.id.tags_button).performClick();
        IMSTagActivity tags = idle(start(IMSTagActivity.class, nextStarted()));
        shadowOf(tags).clickMenuItem(R.id.new_location);
        // A name of two spaces is typed in.
        type("  ");
        // It is listed as an empty string.
        waitUntil(() -> texts(tags.view.list, R.id.device_label).contains(""));
        List<String> listed = texts(tags.view.list, R.id.device_label);
        // Every server tag is shown and the counts match, so the blank tag neither hides another
        // tag nor shows up twice.
        assertTrue(listed.containsAll(names(server.data().labels)));
        assertEquals(names(server.data().labels).size(), listed.size());
    }
}
