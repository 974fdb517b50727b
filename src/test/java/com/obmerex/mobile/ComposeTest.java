/*
 * Drives the messaging flows end to end under Robolectric against the server set up by
 * ServerTestBase: logging in, ticking groups, composing, the sender, device, conference and GWB
 * screens, and listing, refreshing and running scenarios. The helpers chain screens the way the
 * app does: each one is opened from the intent the previous screen started, so the checks on
 * intent class names also check navigation. Each send ends by reading the server's last stored
 * message while holding the lock on its data. After every test, anything recorded in uncaught
 * fails the test.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ConferenceFeatureActivity;
import com.obmerex.mobile.activities.GWBDetailsActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenarioDetailsActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SenderDetailsActivity;
import com.obmerex.mobile.activities.SpecifyDevicesActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cell.GroupCell;
import app.cell.ScenarioCell;
import app.model.DelegatingEndpoint;
import app.model.Message;
import app.ui.ComposeMessageView;
import app.ui.ConferenceFeatureView;
import app.ui.GwbDetailsView;
import app.ui.SenderDetailsView;
import app.ui.SpecifyDevicesView;
import server.DataStore;

/** Composing and sending a message, its feature screens, and scenarios, against the stand-in server. */
public class ComposeTest extends ServerTestBase {

    /** Id of the group ticked on the select-groups screen. */
    private long groupId;

    /** The intent the app started after the last send. */
    private Intent historyIntent;

    /**
     * Runs after each test, so anything collected in uncaught fails the test even when its own
     * assertions passed; the failure message lists the entries.
     */
    @After
    public void nothingCrashed() {
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    @Test
    public void composeAndSendShowsTheHistory() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        ComposeMessageView view = compose.get().composeView;
        // The title shows the member count of the ticked group as read from the server's data, so
        // the expectation follows whatever groups the server holds.
        assertEquals(String.valueOf(memberCount(groupId)), view.titleView.getText().toString());
        assertEquals("Ann Admin", view.associateView.getText().toString());
        assertEquals("All devices", view.sourceView.getText().toString());
        for (int id : new int[] {R.id.GWB_button, R.id.conference_button, R.id.ims_button})
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        assertEquals("Off", view.priorityView.getText().toString());

        // A subject alone leaves Send disabled; it is enabled only once the body has text too.
        view.subjectEdit.setText("Drill");
        assertFalse(view.sendButton.isEnabled());
        view.bodyEdit.setText("Fire drill at noon");
        // The counter is body length over the limit: "Fire drill at noon" has 18 characters, so it
        // reads 18/1000.
        assertEquals("18/1000", view.bodyCounter.getText().toString());
        assertTrue(view.sendButton.isEnabled());
        DataStore.Message sent = send(view);
        // Sending finishes the compose activity; send has already stored the history intent the
        // app started.
        assertTrue(compose.get().isFinishing());
        // The history the app went back to shows the message on top.
        MessagesHistoryActivity history = open(MessagesHistoryActivity.class, historyIntent);
        // The history list is read only after loading is cleared, so the adapter holds the list
        // fetched after the send.
        waitUntil(() -> !history.loading);
        assertEquals("Drill", ((Message) history.historyView.adapter.getItem(1)).text);
        assertEquals("Drill", sent.spec.subject);
        assertEquals("Fire drill at noon", sent.spec.content);
        assertEquals("Ann Admin", sent.spec.sender.name);
        // With no feature screen opened, the send has a single Group selector holding the ticked
        // id, no GWB options and no conference.
        assertEquals(1, sent.spec.recipients.size());
        assertEquals("Group", sent.spec.recipients.get(0).type);
        assertEquals(Arrays.asList(groupId), sent.spec.recipients.get(0).ids);
        assertNull(sent.spec.gwbOptions);
        assertNull(sent.spec.conference);
        // Deliveries are counted by distinct recipient, since one member may have several
        // deliveries; the count must equal the group's size.
        assertEquals(memberCount(groupId), sent.deliveries.stream().map(d -> d.recipient.id).distinct().count());
    }

    /**
     * A failed send must leave the draft on screen and show an error instead of navigating.
     */
    @Test
    public void aSendTheServerNeverGetsShowsWhyAndStays() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        ComposeMessageView view = compose.get().composeView;
        // Stopping the server before Send makes the request fail; the wait then holds until the
        // latest dialog is no longer the progress dialog, which is the error.
        server.stop();
        view.subjectEdit.setText("Drill");
        view.bodyEdit.setText("Fire drill at noon");
        view.sendButton.performClick();
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The error shows the app's host_unresolved text, compose is not finishing and no activity
        // was started.
        assertEquals(app.getString(R.string.host_unresolved), shadowOf(dialog()).getMessage());
        assertFalse(compose.get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void noRecipientsKeepsSendDisabled() throws Exception {
        // Done with nothing ticked still opens compose, whose title reads 0; Send then stays
        // disabled even with subject and body filled.
        newMessage("ann.admin", "Welcome1!", null).findViewById(R.id.done_button).performClick();
        ComposeMessageView view = openCompose().get().composeView;
        assertEquals("0", view.titleView.getText().toString());
        view.subjectEdit.setText("Drill");
        view.bodyEdit.setText("Fire drill at noon");
        assertFalse(view.sendButton.isEnabled());
    }

    @Test
    public void senderChangedByTheUserIsSentAndTheDraftStays() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        ComposeMessageView view = compose.get().composeView;
        view.subjectEdit.setText("Drill");
        view.bodyEdit.setText("Fire drill at noon");
        // openFeature pauses compose before the sender screen runs; compose.resume below brings it
        // back so it shows the edited sender.
        SenderDetailsActivity details = openFeature(compose, R.id.sender_details_button, SenderDetailsActivity.class);
        SenderDetailsView form = details.view;
        assertEquals("Ann Admin", form.nameInput.getText().toString());
        assertEquals("ann.admin@alerts.example", form.emailInput.getText().toString());
        assertEquals("15555550101", form.phoneInput.getText().toString());
        // For this user the sender fields are editable; the over-limit test checks a user whose
        // three fields take no focus.
        assertTrue(form.nameInput.isFocusable());
        form.nameInput.setText("Duty Officer");
        form.emailInput.setText("duty@alerts.example");
        form.findViewById(R.id.done_button).performClick();
        assertTrue(details.isFinishing());

        compose.resume();
        assertEquals("Duty Officer", view.associateView.getText().toString());
        assertEquals("Drill", view.subjectEdit.getText().toString());
        assertEquals("Fire drill at noon", view.bodyEdit.getText().toString());
        DataStore.Message sent = send(view);
        assertEquals("Drill", sent.spec.subject);
        assertEquals("Duty Officer", sent.spec.sender.name);
        assertEquals("duty@alerts.example", sent.spec.sender.email);
        // The phone was left untouched, so the sent phone is the one the form loaded, while name
        // and email are the edited values.
        assertEquals("15555550101", sent.spec.sender.phone);
    }

    /**
     * Covers a user who logs in with a passcode, is asked to confirm a large send, has a fixed
     * sender and has only an external bridge.
     */
    @Test
    public void overLimitIsConfirmedTheSenderLockedAndTheOneBridgeTaken() throws Exception {
        // The third argument is that user's passcode; row 0 is ticked to pick a group larger than
        // the user may notify without confirming.
        SelectGroupsActivity groups = newMessage("tom.twofactor", "Secure#22", "246810");
        // All Staff, more people than tom may notify without confirming.
        tick(groups, 0);
        groups.findViewById(R.id.done_button).performClick();
        // The addressee summary's progress, then the prompt to type yes.
        waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The prompt's view holds its text at child 0 and the input at child 1.
        ViewGroup prompt = (ViewGroup) shadowOf(dialog()).getView();
        assertEquals("You are about to notify more than 40 people. Continue?",
                ((TextView) prompt.getChildAt(0)).getText().toString());
        ((EditText) prompt.getChildAt(1)).setText("Yes");
        // Typing Yes and tapping the positive button confirms the large send, after which compose
        // is started.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ActivityController<ComposeMessageActivity> compose = openCompose();

        ComposeMessageView view = compose.get().composeView;
        // The title counts the 90 people of the ticked group.
        assertEquals("90", view.titleView.getText().toString());
        // Tom may not manage incidents.
        assertEquals(View.GONE, view.findViewById(R.id.ims_button).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.GWB_button).getVisibility());
        SenderDetailsView form = openFeature(compose, R.id.sender_details_button, SenderDetailsActivity.class).view;
        assertEquals("Operations Desk", form.nameInput.getText().toString());
        // This user's sender is fixed: none of name, email or phone can take focus, so the sender
        // cannot be changed.
        assertFalse(form.nameInput.isFocusable());
        assertFalse(form.emailInput.isFocusable());
        assertFalse(form.phoneInput.isFocusable());

        // Tom has only an external bridge: ticking the conference box takes it.
        compose.resume();
        ConferenceFeatureView conference = openFeature(compose, R.id.conference_button, ConferenceFeatureActivity.class)
                .conferenceView;
        conference.enableCheckBox.performClick();
        assertEquals("9988776", conference.externalField.getText().toString());
        // Submitting the conference screen sets the compose screen's location label to On once
        // compose is resumed.
        conference.submitButton.performClick();
        compose.resume();
        assertEquals("On", view.locationView.getText().toString());
    }

    /**
     * Picks one voice and one text device under Custom and checks the send uses only those.
     */
    @Test
    public void specifiedDevicesAreSent() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        SpecifyDevicesActivity devices = openFeature(compose, R.id.specify_devices_button, SpecifyDevicesActivity.class);
        SpecifyDevicesView view = devices.view;
        assertTrue(view.allRadio.isChecked());
        // Voice devices come from devicesModel.messages and text devices from participants; the
        // list shows messages first, so row messages.size() is the first text device.
        String voice = (String) devices.devicesModel.messages.get(0);
        String text = (String) devices.devicesModel.participants.get(0);
        assertEquals("Voice - " + voice, devices.deviceLabels[0]);
        view.customRadio.setChecked(true);
        assertEquals(View.VISIBLE, view.groupList.getVisibility());
        // Choosing Custom shows the device list and keeps Done disabled until devices are picked.
        assertFalse(view.doneButton.isEnabled());
        ListView list = view.groupList;
        // With two voice devices, for example, rows 0 and 1 are voice and row 2 is the first text
        // device, which the second click picks.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, devices.devicesModel.messages.size(), 0);
        assertTrue(view.doneButton.isEnabled());
        view.doneButton.performClick();
        assertTrue(devices.isFinishing());

        compose.resume();
        ComposeMessageView composeView = compose.get().composeView;
        assertEquals("Custom", composeView.sourceView.getText().toString());
        DataStore.Message sent = send(composeView);
        List<DataStore.Device> chosen = sent.spec.recipients.get(0).devices;
        // The selector lists the text device first and the voice device second.
        assertEquals(2, chosen.size());
        assertEquals(text, chosen.get(0).label);
        assertEquals("Text", chosen.get(0).type);
        assertEquals(voice, chosen.get(1).label);
        assertEquals("Voice", chosen.get(1).type);
        // Every delivery went to one of the two chosen contact points, so unchosen devices
        // received nothing.
        for (DataStore.Delivery d : sent.deliveries)
            assertTrue(d.contactPoint.label.equals(voice) || d.contactPoint.label.equals(text));
    }

    @Test
    public void conferenceBridgeIsSent() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        ConferenceFeatureView view = openFeature(compose, R.id.conference_button, ConferenceFeatureActivity.class)
                .conferenceView;
        assertFalse(view.enableCheckBox.isChecked());
        // Checking enable lets the radios below choose which bridge fills the phone and id fields.
        view.enableCheckBox.setChecked(true);
        // The external bridge of the user settings: its phone and its id to edit.
        view.findViewById(R.id.external_radio).performClick();
        assertEquals("18885550199", view.locationField.getText().toString());
        assertEquals("1234567", view.externalField.getText().toString());
        // The internal bridge: its phone and a spinner of its conference ids.
        view.findViewById(R.id.swn_radio).performClick();
        assertEquals("18005550100", view.locationField.getText().toString());
        // Done needs a phone here as well, so the phone may be typed.
        assertTrue(view.locationField.isEnabled());
        // The internal bridge offers two conference ids; selecting position 1 is the id later
        // sent.
        assertEquals(2, view.swnSpinner.getAdapter().getCount());
        view.swnSpinner.setSelection(1);
        assertTrue(view.submitButton.isEnabled());
        view.submitButton.performClick();

        compose.resume();
        ComposeMessageView composeView = compose.get().composeView;
        assertEquals("On", composeView.locationView.getText().toString());
        DataStore.Conference conference = send(composeView).spec.conference;
        assertEquals("7788990", conference.id);
        assertEquals("18005550100", conference.phone);
        assertEquals("Internal", conference.provider);
        // The send carries the internal provider with both the id and the phone flagged to be
        // sent.
        assertTrue(conference.sendId);
        assertTrue(conference.sendPhone);
    }

    /**
     * Adds, edits and deletes GWB options, checks the duplicate rule and the cap of 5, and sends
     * them.
     */
    @Test
    public void gwbOptionsAreEditedWithinTheMaximumAndSent() throws Exception {
        ActivityController<ComposeMessageActivity> compose = compose();
        GwbDetailsView view = openFeature(compose, R.id.GWB_button, GWBDetailsActivity.class).detailsScreen;
        // Add stays disabled until the custom check box is ticked.
        assertFalse(view.addButton.isEnabled());
        view.customCheckBox.setChecked(true);
        for (String option : new String[] {"Yes", "No", "Maybe"}) {
            view.addButton.performClick();
            answer(option);
        }
        // A fourth Add opens the dialog used for the keyboard and duplicate checks.
        view.addButton.performClick();
        // The keyboard already open when the response box takes the focus stays open.
        InputMethodManager keyboard = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown before the dialog input takes focus, so the check proves the focus
        // change does not close it.
        keyboard.showSoftInput(view, 0);
        ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(0).requestFocus();
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // "yes" differs from "Yes" only in case, yet is rejected as a duplicate, and the list
        // stays at three options.
        answer("yes");
        assertEquals("This response is already exists", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(3, view.listView.getAdapter().getCount());
        // Edit the third option, delete the second, save.
        view.listView.performItemClick(null, 2, 0);
        answer("Later");
        view.listView.getAdapter().getView(1, null, view.listView).findViewById(R.id.delete_button).performClick();
        view.saveButton.performClick();
        compose.resume();
        assertEquals("On", compose.get().composeView.priorityView.getText().toString());

        // Opened again, the screen loads the saved options; Add stops at the server's maximum of 5.
        view = openFeature(compose, R.id.GWB_button, GWBDetailsActivity.class).detailsScreen;
        // Reopening loads the saved state: custom stays ticked and the two saved options are
        // listed.
        assertTrue(view.customCheckBox.isChecked());
        assertEquals(2, view.listView.getAdapter().getCount());
        for (String option : new String[] {"A", "B", "C"}) {
            assertTrue(view.addButton.isEnabled());
            view.addButton.performClick();
            answer(option);
        }
        // Two saved options plus three added make 5, after which Add is disabled.
        assertFalse(view.addButton.isEnabled());
        view.saveButton.performClick();
        compose.resume();
        // The send carries the options in list order: the saved ones first, then the added ones.
        assertEquals(Arrays.asList("Yes", "Later", "A", "B", "C"), send(compose.get().composeView).spec.gwbOptions);
    }

    /**
     * Pages through scenarios, refreshes after the server's data changes, and opens one scenario's
     * details.
     */
    @Test
    public void scenariosArePagedRefreshedAndDescribed() throws Exception {
        ScenariosActivity scenarios = openScenarios();
        // The first page holds 20 scenarios; the adapter has one row more, position 20, and
        // clicking it loads the next page, here 2 more for 22.
        assertEquals(20, scenarios.items.size());
        ListView list = scenarios.view.list;
        assertEquals(21, list.getAdapter().getCount());
        list.performItemClick(null, 20, 0);
        waitUntil(() -> scenarios.items.size() == 22);
        assertEquals(22, list.getAdapter().getCount());

        // Refresh shows what the server has now, from the first page on.
        synchronized (server.data()) {
            // The server's data is edited while holding its monitor, the same lock the helpers
            // take when reading it.
            server.data().scenarios.get(701L).name = "Fire Evacuation - Annex";
            server.data().scenarios.get(721L).name = "Aftershock Check-in";
        }
        scenarios.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        // Refresh drops the loaded pages: the count falls back to 20 and row 0 shows the renamed
        // first scenario.
        waitUntil(() -> scenarios.items.size() == 20);
        assertEquals("Fire Evacuation - Annex", name(list, 0));
        list.performItemClick(null, 20, 0);
        waitUntil(() -> scenarios.items.size() == 22);
        // Scenario 721 is the first item of the second page, so its new name shows at row 20 after
        // loading more.
        assertEquals("Aftershock Check-in", name(list, 20));

        // A cell built for row 1 supplies the details button; clicking it starts the details
        // screen for that scenario.
        ScenarioCell cell = (ScenarioCell) list.getAdapter().getView(1, null, list);
        assertEquals("Severe Weather Warning", name(list, 1));
        cell.findViewById(R.id.details_button).performClick();
        Intent intent = nextStarted();
        assertEquals(ScenarioDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ScenarioDetailsActivity details = open(ScenarioDetailsActivity.class, intent);
        assertEquals("Severe Weather Warning", details.detailsView.name.getText().toString());
        assertEquals("Weather warning for all staff", details.detailsView.description.getText().toString());
    }

    @Test
    public void scenariosThatComeAfterAnEmptyListAreShown() throws Exception {
        Map<Long, DataStore.Scenario> all;
        synchronized (server.data()) {
            // A copy of the scenarios is kept so they can be put back after the empty list is
            // shown.
            all = new LinkedHashMap<>(server.data().scenarios);
            server.data().scenarios.clear();
        }
        ScenariosActivity scenarios = scenariosScreen();
        View notification = scenarios.view.findViewById(R.id.notification);
        // With no scenarios the screen shows its notification view; scenariosScreen returns
        // without waiting for items, so this can be observed.
        waitUntil(() -> notification.getVisibility() == View.VISIBLE);
        synchronized (server.data()) {
            server.data().scenarios.putAll(all);
        }
        // After the data is restored, refresh must bring back the first page of 20, show the list
        // and hide the notification.
        scenarios.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        waitUntil(() -> scenarios.items.size() == 20);
        assertEquals(View.VISIBLE, scenarios.view.list.getVisibility());
        assertEquals(View.GONE, notification.getVisibility());
    }

    /**
     * Running a scenario must pre-tick its groups and fill compose with its subject, body and
     * features before sending.
     */
    @Test
    public void runningAScenarioSendsItsMessage() throws Exception {
        // Row 6 must be the named scenario; running it opens select-groups for that scenario.
        SelectGroupsActivity groups = runScenario(6, "Power Failure - Data Center");
        // The scenario's groups come ticked.
        for (int i = 0; i < groups.visibleItems.size(); i++) {
            long id = ((DelegatingEndpoint) groups.visibleItems.get(i)).endpoint.getId();
            GroupCell row = (GroupCell) groups.adapter.getView(i, null, groups.view.listView);
            // Groups 104 and 105 must be ticked and every other row must be unticked.
            assertEquals(id == 104 || id == 105, row.checkBox.state == CustomCheckBox.CHECKED);
        }
        groups.findViewById(R.id.done_button).performClick();
        ComposeMessageView view = openCompose().get().composeView;
        assertEquals("Data center power failure", view.subjectEdit.getText().toString());
        assertEquals("Power lost in the data center. Facilities and IT respond.", view.bodyEdit.getText().toString());
        for (TextView label : new TextView[] {view.priorityView, view.locationView, view.tagsView})
            assertEquals("On", label.getText().toString());
        // The scenario adds two rows to the compose layout, the first titled Checklist.
        assertEquals(2, view.layout.getChildCount());
        assertEquals("Checklist", ((TextView) view.layout.getChildAt(0).findViewById(R.id.title)).getText().toString());

        DataStore.Message sent = send(view);
        // The stored message is linked to scenario 707; its group ids are compared as sets, so
        // their order is not checked.
        assertEquals(Long.valueOf(707), sent.scenarioId);
        assertEquals("Data center power failure", sent.spec.subject);
        assertEquals(Arrays.asList("Responding", "Unavailable"), sent.spec.gwbOptions);
        assertEquals("4455667", sent.spec.conference.id);
        assertEquals("Internal", sent.spec.conference.provider);
        assertEquals(new HashSet<>(Arrays.asList(104L, 105L)), new HashSet<>(sent.spec.recipients.get(0).ids));
    }

    /**
     * The path the app takes to a new message: log in as ann.admin (history opens), new message,
     * tick the second group, Done (addressee summary), and the compose screen the app opens.
     */
    private ActivityController<ComposeMessageActivity> compose() throws Exception {
        // Row 1 is ticked, and its id is kept in groupId for the title and recipient checks.
        SelectGroupsActivity groups = newMessage("ann.admin", "Welcome1!", null);
        groupId = tick(groups, 1);
        groups.findViewById(R.id.done_button).performClick();
        return openCompose();
    }

    /** Logs in and taps new message in the history: the select-groups screen with its groups. */
    private SelectGroupsActivity newMessage(String user, String password, String passcode) throws Exception {
        MessagesHistoryActivity history = logInToHistory(user, password, passcode);
        // The history's send button starts select-groups; the wait below ensures the groups have
        // loaded before any row is ticked.
        history.historyView.sendButton.performClick();
        Intent select = nextStarted();
        assertEquals(SelectGroupsActivity.class.getName(), select.getComponent().getClassName());
        SelectGroupsActivity groups = open(SelectGroupsActivity.class, select);
        waitUntil(() -> !groups.visibleItems.isEmpty());
        return groups;
    }

    /** Ticks the check box of a group's row and returns the group's id. */
    private static long tick(SelectGroupsActivity groups, int row) {
        ListView list = groups.view.listView;
        ((GroupCell) list.getAdapter().getView(row, null, list)).checkBox.performClick();
        // The id is read from visibleItems at the same index as the list row that was ticked, so
        // list position and visibleItems index must match.
        return ((DelegatingEndpoint) groups.visibleItems.get(row)).endpoint.getId();
    }

    /** Opens the compose screen the app starts. */
    private ActivityController<ComposeMessageActivity> openCompose() {
        Intent intent = awaitStarted();
        assertEquals(ComposeMessageActivity.class.getName(), intent.getComponent().getClassName());
        // setup runs compose through create, start and resume with the started intent, so it shows
        // the recipients chosen before Done.
        return Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup();
    }

    private ScenariosActivity openScenarios() throws Exception {
        ScenariosActivity scenarios = scenariosScreen();
        // Waits for the first page, unlike scenariosScreen, which returns while loading so the
        // empty-list test can see the notification.
        waitUntil(() -> !scenarios.items.isEmpty());
        return scenarios;
    }

    /** Logs in and opens the scenarios screen from the history, while its first page loads. */
    private ScenariosActivity scenariosScreen() throws Exception {
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        history.findViewById(R.id.scenario_button).performClick();
        Intent intent = nextStarted();
        assertEquals(ScenariosActivity.class.getName(), intent.getComponent().getClassName());
        return open(ScenariosActivity.class, intent);
    }

    /** The name a row of the scenario list shows. */
    private static String name(ListView list, int row) {
        // Each call builds a fresh cell with no recycled view, so the name reflects the adapter's
        // current data.
        return ((ScenarioCell) list.getAdapter().getView(row, null, list)).nameView.getText().toString();
    }

    /** Taps a feature button of the compose screen and opens the screen it starts. */
    private <T extends Activity> T openFeature(ActivityController<ComposeMessageActivity> compose,
            int button, Class<T> type) {
        compose.get().composeView.findViewById(button).performClick();
        Intent intent = nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Compose is paused as the feature screen opens; callers resume it after that screen
        // finishes so compose shows the result.
        compose.pause();
        return open(type, intent);
    }

    /** Types the text into the open response dialog and taps OK. */
    private static void answer(String text) {
        // The response dialog's input is child 0 of its view, and OK must be enabled once text is
        // typed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(text);
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the OK click posted, such as the list update or the
        // duplicate alert, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills empty subject and body boxes, taps Send, waits for the app to go back to the history
     * and returns what the server stored.
     */
    private DataStore.Message send(ComposeMessageView view) {
        // The boxes are filled only when the body is empty, so text typed by a test or brought by
        // a scenario is kept.
        if (view.bodyEdit.length() == 0) {
            view.subjectEdit.setText("Drill");
            view.bodyEdit.setText("Fire drill at noon");
        }
        view.sendButton.performClick();
        // The started intent is kept in historyIntent so a test can open the history the app went
        // back to.
        historyIntent = awaitStarted();
        assertEquals(MessagesHistoryActivity.class.getName(), historyIntent.getComponent().getClassName());
        synchronized (server.data()) {
            // lastSentMessage is read under the same lock used for every other read of the
            // server's data.
            return server.data().lastSentMessage;
        }
    }

    private long memberCount(long group) {
        synchronized (server.data()) {
            // Members are counted from the server's data, so the expected counts follow its
            // contents.
            return server.data().groups.get(group).members.size();
        }
    }

    @Test
    public void aScenarioSendsItsGroupItsPeopleAndItsKindOfDevice() throws Exception {
        // Pandemic Update: group Legal, then two people of Executive Leadership, voice devices only.
        // Without its GWB option it has no Features at all.
        synchronized (server.data()) {
            // Clearing the scenario's GWB options under the lock changes what the scenario brings
            // before it is run.
            server.data().scenarios.get(710L).message.gwbOptions = null;
        }
        runScenario(9, "Pandemic Update").findViewById(R.id.done_button).performClick();
        ComposeMessageView view = openCompose().get().composeView;
        // The title is group 119's member count plus the two people the scenario adds.
        assertEquals(String.valueOf(memberCount(119) + 2), view.titleView.getText().toString());
        assertEquals("Voice only", view.sourceView.getText().toString());
        DataStore.Message sent = send(view);
        assertEquals(2, sent.spec.recipients.size());
        assertEquals("Recipient", sent.spec.recipients.get(0).type);
        // The people come first as a Recipient selector for 1031 and 1032, which records source
        // group 103; the group selector for 119 comes second.
        assertEquals(Arrays.asList(1031L, 1032L), sent.spec.recipients.get(0).ids);
        assertTrue(sent.spec.recipients.get(0).sourceGroups.contains("103"));
        assertEquals("Group", sent.spec.recipients.get(1).type);
        assertEquals(Arrays.asList(119L), sent.spec.recipients.get(1).ids);
        // Every selector carries only voice devices, and every delivery went to a voice contact
        // point.
        for (DataStore.Selector selector : sent.spec.recipients)
            assertEquals(Arrays.asList("Voice"), selector.devices.stream().map(d -> d.type).collect(Collectors.toList()));
        assertEquals(memberCount(119) + 2, sent.deliveries.stream().map(d -> d.recipient.id).distinct().count());
        for (DataStore.Delivery d : sent.deliveries)
            assertTrue(d.contactPoint.isVoice());
    }

    @Test
    public void aScenarioKeepsItsCascadingThroughTheGwbScreen() throws Exception {
        runScenario(3, "Shelter in Place").findViewById(R.id.done_button).performClick();
        ActivityController<ComposeMessageActivity> compose = openCompose();
        // Saving the GWB screen without edits must keep the scenario's options and its cascade
        // flags: voice cascading on and cascade stop off.
        openFeature(compose, R.id.GWB_button, GWBDetailsActivity.class).detailsScreen.saveButton.performClick();
        compose.resume();
        DataStore.Message sent = send(compose.get().composeView);
        assertEquals(Arrays.asList("Safe", "Need help"), sent.spec.gwbOptions);
        assertEquals(Boolean.TRUE, sent.spec.cascadeVoice);
        assertEquals(Boolean.FALSE, sent.spec.cascadeVoiceStop);
    }

    /** Taps a scenario of the list and opens the select-groups screen the app starts for it. */
    private SelectGroupsActivity runScenario(int row, String scenario) throws Exception {
        // The row is checked against the expected name before clicking, so a change in scenario
        // order fails here rather than running the wrong scenario.
        ListView list = openScenarios().view.list;
        assertEquals(scenario, name(list, row));
        list.performItemClick(null, row, 0);
        Intent select = awaitStarted();
        assertEquals(SelectGroupsActivity.class.getName(), select.getComponent().getClassName());
        SelectGroupsActivity groups = open(SelectGroupsActivity.class, select);
        waitUntil(() -> !groups.visibleItems.isEmpty());
        return groups;
    }
}
