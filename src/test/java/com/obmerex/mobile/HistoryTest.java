package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.activities.ComposeMessageActivity;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.DeliveryStatisticsActivity;
import com.obmerex.mobile.activities.GWBDetailsActivity;
import com.obmerex.mobile.activities.GWBStatisticsActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.MessageDetailsActivity;
import com.obmerex.mobile.activities.MessageInfoActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;
import com.obmerex.mobile.activities.ScenariosActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cell.DetailCell;
import app.cell.GroupCell;
import app.cell.LoadingCell;
import app.model.DelegatingEndpoint;
import app.ui.BaseDialogView;
import app.ui.ComposeMessageView;
import app.ui.GwbDetailsView;
import server.DataStore;

/**
 * The message history (the home screen after login), a sent message's details and info, and its
 * delivery, contact point and Get Word Back statistics, on messages the test sends through the app.
 */
public class HistoryTest extends ServerTestBase {

    /** The group the messages go to; the subject and body they carry. */
    private static final String GROUP = "Security Desk";
    private static final String SUBJECT = "Gate closed";
    private static final String BODY = "The north gate is closed until noon.";
    /**
     * The time format the history and details show, for example "11:41 AM 5/24/24"; the expected
     * rows format the server's sent time with it.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("h:mm a M/dd/yy");

    // ---- history ----

    @Test
    public void historyShowsTheSentMessageTodayAndPagesThroughOlderOnes() throws Exception {
        // With no responses given, sendThroughApp sends a plain message and returns the history
        // once it has loaded.
        MessagesHistoryActivity history = sendThroughApp();
        DataStore.Message sent = sent();
        assertEquals(SUBJECT, sent.spec.subject);
        assertEquals(BODY, sent.spec.content);

        // Today holds the new message; Older 19 of the 24 earlier ones; the footer loads the rest.
        ListView list = history.historyView.messagesList;
        List<String> rows = rows(list);
        // 23 rows = Today header + the new message + Older header + 19 older messages + the
        // loading footer.
        assertEquals(23, rows.size());
        assertEquals(app.getString(R.string.today), rows.get(0));
        // A row is its cell's visible texts joined by " | ": subject, sent time in SHOWN form,
        // body.
        assertEquals(SUBJECT + " | " + SHOWN.format(sent.sent) + " | " + BODY, rows.get(1));
        assertEquals(app.getString(R.string.older), rows.get(2));
        assertTrue(rows.get(3).startsWith("Gas leak | 11:41 AM 5/24/24 | "));
        // Position 22, the last row, is the footer that loads more.
        assertTrue(list.getAdapter().getView(22, null, list) instanceof LoadingCell);

        // Tapping the footer loads the next page: 27 = the 22 rows before the footer + the 5
        // remaining older messages (24 − 19), with the footer gone.
        list.performItemClick(null, 22, 0);
        waitUntil(() -> list.getAdapter().getCount() == 27);
        rows = rows(list);
        assertTrue(rows.get(22).startsWith("Parking garage closed | "));
        assertTrue(rows.get(26).startsWith("Fire alarm - Building A | "));
        // The new page joins the existing Older section instead of adding a second header.
        assertEquals(1, rows.stream().filter(r -> r.equals(app.getString(R.string.older))).count());
    }

    @Test
    public void refreshShowsWhatTheCacheDoesNotHold() throws Exception {
        logIn("ann.admin", "Welcome1!");
        // Builds the history from the intent login started; setup runs it through to resumed.
        ActivityController<MessagesHistoryActivity> controller = Robolectric.buildActivity(
                MessagesHistoryActivity.class, awaitStarted()).setup();
        MessagesHistoryActivity history = loaded(controller.get());
        ListView list = history.historyView.messagesList;
        DataStore data = server.data();
        synchronized (data) {
            // Sent by the same user from another device.
            DataStore.MessageSpec spec = new DataStore.MessageSpec();
            spec.subject = "Sent from the web";
            spec.content = "Console message";
            // Adds a message from ann on the server side only; the app has not seen it.
            data.send(data.account("ann.admin"), spec, null, null);
        }
        // Coming back shows the first page the app keeps, once.
        controller.pause().resume();
        // 22 rows = Older header + 20 messages + footer, with Gas leak first: the web message is
        // not there yet.
        assertEquals(22, rows(list).size());
        assertTrue(rows(list).get(1).startsWith("Gas leak | "));

        // Refresh asks the server again, so the new message now sits under a Today header.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        loaded(history);
        assertEquals(app.getString(R.string.today), rows(list).get(0));
        assertTrue(rows(list).get(1).startsWith("Sent from the web | "));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens() throws Exception {
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        // Right after login the user is asked to synchronize the groups.
        AlertDialog prompt = dialog();
        assertEquals(app.getString(R.string.sync_required), shadowOf(prompt).getMessage().toString());
        // Idling the main looper runs the posted work of the click, so the start of the sync
        // screen is recorded before assertOpened reads it.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(SynchronizationActivity.class);

        assertEquals(View.VISIBLE, history.historyView.sendButton.getVisibility());
        history.historyView.sendButton.performClick();
        // Both ways to a new message, the button and the menu item, pass a MESSAGE_ID extra.
        assertNotNull(assertOpened(SelectGroupsActivity.class).getStringExtra("MESSAGE_ID"));
        history.onOptionsItemSelected(new RoboMenuItem(R.id.new_message));
        assertNotNull(assertOpened(SelectGroupsActivity.class).getStringExtra("MESSAGE_ID"));
        history.findViewById(R.id.scenario_button).performClick();
        assertOpened(ScenariosActivity.class);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.contact_list));
        assertOpened(GroupsListActivity.class);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        assertOpened(UserSettingsActivity.class);

        // Logout opens the login screen and finishes the history.
        history.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        assertOpened(LoginViewActivity.class);
        assertTrue(history.isFinishing());
    }

    @Test
    public void aUserWhoSentNothingSeesAnEmptyHistory() throws Exception {
        MessagesHistoryActivity history = logInToHistory("nina.new", "NewStart4", null);
        synchronized (server.data()) {
            // The history was asked of the server even though it came back empty.
            assertTrue(server.data().calls.contains("GetMobileMessagesHistory"));
        }
        assertEquals(0, history.historyView.messagesList.getAdapter().getCount());
        // No footer is shown when there is nothing more to page through.
        assertFalse(history.historyView.adapter.showFooter);
    }

    @Test
    public void anExpiredSessionAsksToLogInAgain() throws Exception {
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        synchronized (server.data()) {
            server.data().sessions.clear();
        }
        history.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        String expired = app.getString(R.string.session_expired);
        // Polls the latest alert dialog; String.valueOf turns a null message into "null" so the
        // comparison does not throw.
        waitUntil(() -> expired.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The progress dialog is closed by the time the error dialog shows.
        assertFalse(history.historyView.progressDialog.isShowing());

        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertOpened(LoginViewActivity.class);
        assertTrue(history.isFinishing());
        // Going back to login also clears the app's session.
        assertNull(SWNApplication.session);
    }

    @Test
    public void aFailedLoadLeavesNewMessageWorking() throws Exception {
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        // With the server stopped, the refresh fails to connect and the host_unresolved message is
        // shown.
        server.stop();
        history.onOptionsItemSelected(new RoboMenuItem(R.id.refresh));
        settle(history.historyView);
        assertEquals(app.getString(R.string.host_unresolved), shadowOf(dialog()).getMessage().toString());

        history.historyView.sendButton.performClick();
        assertOpened(SelectGroupsActivity.class);
    }

    // ---- details and statistics of a sent message ----

    @Test
    public void detailsAndInfoShowTheSentMessage() throws Exception {
        // Two Get Word Back responses give the Responses row options to count.
        MessageDetailsActivity details = openSentMessage("Yes", "No");
        DataStore.Message sent = sent();
        assertEquals(sent.id, details.messageId);
        assertEquals(SUBJECT, details.detailsView.subjectView.getText().toString());
        assertEquals(BODY, details.detailsView.bodyView.getText().toString());
        // Voice and text shares as delivered/all, as the Voice and Text rows show them.
        String voice = share(sent.deliveries, d -> d.contactPoint.isVoice());
        String text = share(sent.deliveries, d -> !d.contactPoint.isVoice());
        // Six rows: position 2 Voice, 3 Text, 4 Contact points, 5 Responses; the other tests drill
        // into these positions. The "›" is the text of each row that opens a further screen.
        assertEquals(Arrays.asList("Status | " + sent.status(), "Sent | " + SHOWN.format(sent.sent),
                "Voice | " + voice + " | ›", "Text | " + text + " | ›",
                "Contact points | " + share(sent.deliveries, d -> true) + " | ›",
                "Responses | " + sent.responses.size() + " | ›"), rows(details.detailsView.statsList));

        // Tapping the header opens the message info screen.
        details.findViewById(R.id.header).performClick();
        MessageInfoActivity info = open(MessageInfoActivity.class, assertOpened(MessageInfoActivity.class));
        settle(info.infoView);
        DataStore.Sender sender = server.data().accounts.get("ann.admin").sender;
        assertEquals(SUBJECT, info.infoView.subjectView.getText().toString());
        assertEquals(BODY, info.infoView.textView.getText().toString());
        assertEquals(sender.name, info.infoView.nameView.getText().toString());
        assertEquals(sender.phone, info.infoView.phoneView.getText().toString());
        assertEquals(sender.email, info.infoView.emailView.getText().toString());
        // This message carries no conference number, so that field is empty.
        assertEquals("", info.infoView.conferenceNumberView.getText().toString());
    }

    @Test
    public void deliveryStatisticsCountEachStateAndOpenItsContactPoints() throws Exception {
        MessagesHistoryActivity history = sendThroughApp();
        DataStore.Message sent = sent();
        synchronized (server.data()) {
            // A text contact point and a mobile voice one expired.
            select(sent.deliveries, d -> "Text".equals(d.contactPoint.modality())).get(0).statusId = 5;
            DataStore.Delivery mobile = select(sent.deliveries, d -> d.contactPoint.isVoice()).get(0);
            mobile.statusId = 5;
            // The new type puts this delivery in a channel of its own on the statistics screen.
            mobile.contactPoint.type = "MobileVoice";
        }
        // Row 1 of the history is the just-sent message under Today.
        MessageDetailsActivity details = openMessage(history, 1);
        details.findViewById(R.id.delivery_statistics_button).performClick();
        DeliveryStatisticsActivity statistics = open(DeliveryStatisticsActivity.class,
                assertOpened(DeliveryStatisticsActivity.class));
        settle(statistics.view);
        List<String> rows = rows(statistics.view.list);
        // Every delivery is counted once, under its state.
        int counted = 0;
        // Takes the count between "(" and "/"; a row ending "50% (1/2)" adds 1, and the sum must
        // equal the number of deliveries.
        for (String row : rows)
            counted += Integer.parseInt(row.substring(row.indexOf('(') + 1, row.indexOf('/')));
        assertEquals(sent.deliveries.size(), counted);
        // The voice rows: each state's share of the voice deliveries.
        List<DataStore.Delivery> voice = select(sent.deliveries, d -> d.contactPoint.isVoice());
        // States 1 to 4 have their descriptions at index state − 1; only states with deliveries
        // get a row. The percent is truncated: 1 of 3 gives (int) 33.33 = 33.
        for (int state = 1; state <= 4; state++) {
            int n = select(voice, stateIs(state)).size();
            if (n > 0)
                assertTrue(rows.contains(DataStore.STATE_DESCRIPTIONS[state - 1] + " | "
                        + (int) ((float) n / voice.size() * 100f) + "% (" + n + "/" + voice.size() + ")"));
        }
        // Each expired one has a row of its own, the mobile voice one counted in its own channel.
        String expired = DataStore.STATE_DESCRIPTIONS[4] + " | ";
        // Two expired rows: one for the text delivery, one for the mobile voice delivery.
        assertEquals(2, rows.stream().filter(r -> r.startsWith(expired)).count());
        // The mobile voice channel holds just that one delivery, hence 100% (1/1).
        assertTrue(rows.contains(expired + "100% (1/1)"));

        // A state's row lists the contact points in that state.
        int pending = 0;
        // Finds the first row of the state with id 2, whose description is at index 1.
        while (!rows.get(pending).startsWith(DataStore.STATE_DESCRIPTIONS[1]))
            pending++;
        ListView list = statistics.view.list;
        // Passes the row's view and its adapter id, as a real tap would.
        list.performItemClick(list.getAdapter().getView(pending, null, list), pending, list.getAdapter().getItemId(pending));
        ContactPointsStatisticsActivity points = open(ContactPointsStatisticsActivity.class,
                assertOpened(ContactPointsStatisticsActivity.class));
        settle(points.contactPointsView);
        // Opened from one state, the contact points screen hides the state switcher.
        assertEquals(View.GONE, points.findViewById(R.id.state_switcher_layout).getVisibility());
        // Exactly the deliveries with status id 2, in the server's order.
        assertEquals(expected(select(sent.deliveries, stateIs(2))), contactPoints(points));
    }

    @Test
    public void contactPointsAreFilteredByTypeAndStatePageByPage() throws Exception {
        MessageDetailsActivity details = openSentMessage();
        DataStore.Message sent = sent();
        ListView stats = details.detailsView.statsList;

        // All contact points, 20 a page.
        ActivityController<ContactPointsStatisticsActivity> all = drill(stats, 4);
        ContactPointsStatisticsActivity points = all.get();
        // The first page is the first 20 deliveries in the server's order.
        assertEquals(expected(sent.deliveries.subList(0, 20)), contactPoints(points));
        // 21 = 20 contact point rows + the load-more footer at position 20.
        assertEquals(21, points.contactPointsView.statusList.getAdapter().getCount());
        points.contactPointsView.statusList.performItemClick(null, 20, 0);
        // Waits until every delivery has been loaded.
        waitUntil(() -> points.items.size() == sent.deliveries.size());
        assertEquals(expected(sent.deliveries), contactPoints(points));
        // Coming back to the screen starts again at the first page.
        all.pause().resume();
        // The resume reloads, leaving only the first page of 20.
        assertEquals(20, points.items.size());

        // The failed button filters to deliveries with status id 4.
        points.contactPointsView.failedButton.performClick();
        settle(points.contactPointsView);
        assertEquals(expected(select(sent.deliveries, stateIs(4))), contactPoints(points));

        // Voice contact points; none failed.
        ContactPointsStatisticsActivity voice = drill(stats, 2).get();
        List<DataStore.Delivery> voiceDeliveries = select(sent.deliveries, d -> d.contactPoint.isVoice());
        assertEquals(expected(voiceDeliveries), contactPoints(voice));
        // A precondition on the seed data; the message explains a failure here.
        assertEquals("failed voice deliveries in the seed data", 0, select(voiceDeliveries, stateIs(4)).size());
        // The empty view must show when a filter leaves no rows and hide again when rows come
        // back.
        View empty = voice.findViewById(R.id.empty_list);
        voice.contactPointsView.failedButton.performClick();
        settle(voice.contactPointsView);
        assertEquals(0, contactPoints(voice).size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        voice.contactPointsView.allButton.performClick();
        settle(voice.contactPointsView);
        assertEquals(expected(voiceDeliveries), contactPoints(voice));
        assertEquals(View.GONE, empty.getVisibility());
        // Checked without settle: the empty result is expected straight after the tap.
        voice.contactPointsView.failedButton.performClick();
        assertEquals(0, contactPoints(voice).size());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void gwbStatisticsCountEachResponseAndOpenItsRecipients() throws Exception {
        MessageDetailsActivity details = openSentMessage("Yes", "No");
        DataStore.Message sent = sent();
        ListView stats = details.detailsView.statsList;
        // Row 5 of the statistics is Responses.
        stats.performItemClick(stats.getAdapter().getView(5, null, stats), 5, 0);
        GWBStatisticsActivity responses = open(GWBStatisticsActivity.class, assertOpened(GWBStatisticsActivity.class));
        List<String> expected = new ArrayList<>();
        // Response index i matches option i − 1; index is copied to an effectively final local for
        // the lambda.
        for (int i = 1; i <= 2; i++) {
            int index = i;
            expected.add(sent.spec.gwbOptions.get(i - 1) + " | "
                    + sent.responses.stream().filter(r -> r.index == index).count() + " | ›");
        }
        assertEquals(expected, rows(responses.listScreen.list));

        ListView list = responses.listScreen.list;
        // Row 1 is the second option, "No", so its recipients are the responses with index 2.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        ContactPointsStatisticsActivity points = open(ContactPointsStatisticsActivity.class,
                assertOpened(ContactPointsStatisticsActivity.class));
        settle(points.contactPointsView);
        List<String> answered = new ArrayList<>();
        for (DataStore.GwbResponse r : sent.responses) {
            if (r.index == 2)
                answered.add(r.recipient.fullName() + " | " + r.contactPoint.target() + " | " + r.contactPoint.label);
        }
        // Guards against both lists being empty and matching trivially.
        assertFalse(answered.isEmpty());
        assertEquals(answered, contactPoints(points));
    }

    // ---- the app's paths ----

    /**
     * Sends a message as the app's user does: log in as ann.admin, New Message, tick the group,
     * Done, the compose screen: subject and body, Get Word Back responses when given, Send. Returns
     * the history the app goes back to, loaded.
     */
    /** The row of GROUP in the groups loaded so far, or -1. */
    private static int groupRow(SelectGroupsActivity groups) {
        // Looks only at the groups loaded so far, so it returns -1 until the page holding GROUP
        // arrives.
        for (int row = 0; row < groups.visibleItems.size(); row++)
            if (GROUP.equals(((DelegatingEndpoint) groups.visibleItems.get(row)).getName()))
                return row;
        return -1;
    }

    /**
     * Logs in as ann.admin, taps New Message, ticks GROUP, taps Done, then on the compose screen
     * adds any Get Word Back responses, fills subject and body and taps Send. Returns the history
     * the app goes back to, once loaded.
     */
    private MessagesHistoryActivity sendThroughApp(String... responses) throws Exception {
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        history.historyView.sendButton.performClick();
        SelectGroupsActivity groups = open(SelectGroupsActivity.class, assertOpened(SelectGroupsActivity.class));
        // Polls until GROUP's row has loaded.
        waitUntil(() -> groupRow(groups) >= 0);
        int row = groupRow(groups);
        ListView list = groups.view.listView;
        ((GroupCell) list.getAdapter().getView(row, null, list)).checkBox.performClick();
        groups.findViewById(R.id.done_button).performClick();

        // The compose screen is built from the intent Done started.
        ActivityController<ComposeMessageActivity> compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                awaitStarted()).setup();
        ComposeMessageView view = compose.get().composeView;
        // Get Word Back setup runs only when responses are given.
        if (responses.length > 0) {
            view.findViewById(R.id.GWB_button).performClick();
            // The compose screen is paused and stopped around the Get Word Back screen, as when
            // that screen covers it.
            compose.pause();
            GwbDetailsView gwb = open(GWBDetailsActivity.class, assertOpened(GWBDetailsActivity.class)).detailsScreen;
            compose.stop();
            gwb.customCheckBox.setChecked(true);
            for (String response : responses) {
                gwb.addButton.performClick();
                // Each add opens a dialog whose first child is the EditText for the response text.
                AlertDialog dialog = dialog();
                ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(response);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling runs the positive button's handler before the next response is added.
                shadowOf(Looper.getMainLooper()).idle();
            }
            gwb.saveButton.performClick();
            // Restart and resume bring the compose screen back after the Get Word Back screen
            // saves.
            compose.restart().resume();
        }
        view.subjectEdit.setText(SUBJECT);
        view.bodyEdit.setText(BODY);
        view.sendButton.performClick();
        // Send starts the history again.
        Intent back = awaitStarted();
        assertEquals(MessagesHistoryActivity.class.getName(), back.getComponent().getClassName());
        return loaded(open(MessagesHistoryActivity.class, back));
    }

    /** Sends a message through the app and opens it from the history. */
    private MessageDetailsActivity openSentMessage(String... responses) throws Exception {
        // Row 1 holds the just-sent message under the Today header.
        return openMessage(sendThroughApp(responses), 1);
    }

    /** Taps the message in the row of the history and opens its details. */
    private MessageDetailsActivity openMessage(MessagesHistoryActivity history, int row) {
        history.historyView.messagesList.performItemClick(null, row, 0);
        MessageDetailsActivity details = open(MessageDetailsActivity.class, assertOpened(MessageDetailsActivity.class));
        settle(details.detailsView);
        return details;
    }

    /** Taps a row of the details' statistics and opens the contact points screen it starts. */
    private ActivityController<ContactPointsStatisticsActivity> drill(ListView stats, int row) {
        // Taps the row, builds the screen it starts, runs it to resumed and waits until it has
        // loaded.
        stats.performItemClick(stats.getAdapter().getView(row, null, stats), row, 0);
        ActivityController<ContactPointsStatisticsActivity> controller = Robolectric.buildActivity(
                ContactPointsStatisticsActivity.class, assertOpened(ContactPointsStatisticsActivity.class)).setup();
        settle(controller.get().contactPointsView);
        return controller;
    }

    private static MessagesHistoryActivity loaded(MessagesHistoryActivity history) {
        // Polls the history's loading flag until the load ends.
        waitUntil(() -> !history.loading);
        return history;
    }

    private static void settle(BaseDialogView view) {
        // Settled means no progress dialog was made or it is no longer showing.
        waitUntil(() -> view.progressDialog == null || !view.progressDialog.isShowing());
    }

    private Intent assertOpened(Class<?> screen) {
        // nextStarted may return null; the failure message then names the screen expected.
        Intent intent = nextStarted();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    // ---- what the user sees and what the server stored ----

    private DataStore.Message sent() {
        // The server's last sent message, read under its monitor; the test fails if nothing was
        // sent.
        synchronized (server.data()) {
            assertNotNull(server.data().lastSentMessage);
            return server.data().lastSentMessage;
        }
    }

    /** Each row's visible texts, joined by " | ". */
    private static List<String> rows(ListView list) {
        // Idling the main looper first applies pending updates before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Each row is built fresh with a null convertView.
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(texts(adapter.getView(i, null, list)));
        return rows;
    }

    private static String texts(View view) {
        // Hidden views give "", so labels that are not showing never reach a row.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // A TextView gives its own text, EditText included as a subclass.
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        // A group joins its children's non-empty texts with " | "; a cell showing "Status" and
        // "Sent" gives "Status | Sent". Any other view gives "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty())
                texts.append(texts.length() > 0 ? " | " : "").append(text);
        }
        return texts.toString();
    }

    /** Name, address and device label of each contact point row. */
    private static List<String> contactPoints(ContactPointsStatisticsActivity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.contactPointsView.statusList;
        List<String> rows = new ArrayList<>();
        // Goes up to items.size(), not the adapter's count, so a footer row is left out.
        for (int i = 0; i < screen.items.size(); i++) {
            DetailCell cell = (DetailCell) list.getAdapter().getView(i, null, list);
            rows.add(cell.firstText.getText() + " | " + cell.secondText.getText() + " | " + cell.fourthText.getText());
        }
        return rows;
    }

    /**
     * The same "name | address | label" form that contactPoints reads from the cells.
     */
    private static List<String> expected(List<DataStore.Delivery> deliveries) {
        List<String> rows = new ArrayList<>();
        for (DataStore.Delivery d : deliveries)
            rows.add(d.recipient.fullName() + " | " + d.contactPoint.target() + " | " + d.contactPoint.label);
        return rows;
    }

    private static List<DataStore.Delivery> select(List<DataStore.Delivery> deliveries, Predicate<DataStore.Delivery> test) {
        List<DataStore.Delivery> selected = new ArrayList<>();
        for (DataStore.Delivery d : deliveries) {
            if (test.test(d))
                selected.add(d);
        }
        return selected;
    }

    private static Predicate<DataStore.Delivery> stateIs(int statusId) {
        return d -> d.statusId == statusId;
    }

    /** "delivered/all" of the deliveries that pass the test. */
    private static String share(List<DataStore.Delivery> deliveries, Predicate<DataStore.Delivery> test) {
        List<DataStore.Delivery> selected = select(deliveries, test);
        // Status id 1 is the numerator; 3 such deliveries out of 4 give "3/4".
        return select(selected, stateIs(1)).size() + "/" + selected.size();
    }

    @Test
    public void eachUserInTurnSeesOnlyTheirOwnHistory() throws Exception {
        // Ann sees the seed's Gas leak at row 1 under the Older header; after her logout nina sees
        // no rows at all.
        MessagesHistoryActivity ann = logInToHistory("ann.admin", "Welcome1!", null);
        assertTrue(rows(ann.historyView.messagesList).get(1).startsWith("Gas leak | "));
        ann.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
        assertOpened(LoginViewActivity.class);
        MessagesHistoryActivity nina = logInToHistory("nina.new", "NewStart4", null);
        assertEquals(0, nina.historyView.messagesList.getAdapter().getCount());
    }

    @Test
    public void textContactPointsIncludeTheImOnes() throws Exception {
        // The seed's "Test message" went to James Smith, who has an IM contact point.
        MessagesHistoryActivity history = logInToHistory("ann.admin", "Welcome1!", null);
        List<String> rows = rows(history.historyView.messagesList);
        // Finds the row of the seed's "Test message".
        int row = 0;
        while (!rows.get(row).startsWith("Test message | "))
            row++;
        ListView stats = openMessage(history, row).detailsView.statsList;
        // The non-voice deliveries of seed message "50008", the one opened above.
        List<DataStore.Delivery> text = select(server.data().messages.get("50008").deliveries, d -> !d.contactPoint.isVoice());
        assertTrue(text.stream().anyMatch(d -> "IM".equals(d.contactPoint.type)));
        // Row 3 of the statistics is Text, whose list must hold these deliveries, the IM one
        // included.
        assertEquals(expected(text), contactPoints(drill(stats, 3).get()));
    }
}
