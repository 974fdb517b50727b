/*
 * Tests the connection settings, per-user settings, the feedback and report mails, and crash
 * handoff, against the same server setup. Helpers open each screen by taking the intent the
 * previous screen started and building it with open. leave finishes a screen and tells its views
 * the window is gone; the saved preferences and CacheHolder values are then checked. A later
 * reopen shows that what leave saved comes back.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Spinner;
import android.widget.TextView;

import com.microsoft.appcenter.crashes.Crashes;
import com.obmerex.mobile.activities.ConnectionSettingsActivity;
import com.obmerex.mobile.activities.UserSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import app.data.AppSettings;
import app.frames.ReportData;
import cache.CacheHolder;
import executor.BackgroundExecutor;

/** Connection and user settings, feedback, the log report and crash reporting. */
public class SettingsJobsTest extends LoginTestBase {

    @Test
    public void freshInstallChoosesARegionThatTheNextStartUses() throws Exception {
        // Clearing the preferences leaves no saved region, so the spinner lists the regions with
        // none chosen before.
        app.getSharedPreferences("swnprefs", 0).edit().clear().commit();
        ConnectionSettingsActivity settings = connectionSettings();
        Spinner regions = settings.connectionView.connectionSpinner;
        assertEquals("[US, Canada, EU]", items(regions).toString());
        // Index 1 of [US, Canada, EU] is Canada.
        regions.setSelection(1);
        // The field is set on the view's settings object directly, since no widget is driven for
        // it here.
        settings.connectionView.settings.transportCompression = true;
        // Saving happens on leaving, so the preferences below are only checked after leave.
        leave(settings);

        SharedPreferences prefs = app.getSharedPreferences("swnprefs", 0);
        assertEquals("Canada", prefs.getString("Name", null));
        assertEquals("https://van-publicsessionmgmt.alerts-ca.example/PublicSessionManagementService.svc",
                prefs.getString("PublicSessioManagerUR", null));
        assertEquals("https://mobile.alerts-ca.example/UserServices/AccountService.svc",
                prefs.getString("AccountURL", null));

        // The next start lists the regions with Canada selected, and the login goes to its servers.
        ConnectionSettingsActivity again = connectionSettings();
        assertEquals("Canada", again.connectionView.connectionSpinner.getSelectedItem());
        assertEquals("Canada", AppSettings.serverUrls.region);
        assertEquals(prefs.getString("PublicSessioManagerUR", null), AppSettings.serverUrls.publicSessionUrl);
        assertEquals(prefs.getString("AccountURL", null), AppSettings.serverUrls.accountUrl);
        // The other settings come back as they were saved: the contact sending count (a fresh
        // install's 50) and transport compression.
        AppSettings saved = again.connectionView.settings;
        // 50 is not changed by the test, so it shows the default stored on first save.
        assertEquals(50, saved.userSystemContactSendingCount);
        assertTrue(saved.transportCompression);
    }

    @Test
    public void userSettingsShowAndSaveTheExpirationsPerUser() throws Exception {
        Activity history = home("ann.admin", "Welcome1!");
        UserSettingsActivity settings = userSettings(history);
        assertEquals("ann.admin", ((TextView) settings.view.findViewById(R.id.user_name_label)).getText().toString());
        // A user with nothing saved gets the defaults of 5 min and 6 hours.
        assertEquals("5 min", cacheSpinner(settings).getSelectedItem());
        assertEquals("6 hours", syncSpinner(settings).getSelectedItem());
        // Index 3 is 30 min in the cache spinner and 2 days in the sync spinner, as the reopen
        // below shows.
        cacheSpinner(settings).setSelection(3);
        syncSpinner(settings).setSelection(3);
        leave(settings);
        // 30 min is 30 × 60 × 1000 = 1800000 ms, applied to CacheHolder.instance as soon as the
        // screen is left.
        assertEquals(1800000, CacheHolder.instance.cacheTimeout);

        UserSettingsActivity again = userSettings(history);
        assertEquals("30 min", cacheSpinner(again).getSelectedItem());
        assertEquals("2 days", syncSpinner(again).getSelectedItem());

        // Another login in the same process still sees the defaults, so the saved expirations
        // belong to the first user only.
        UserSettingsActivity other = userSettings(home("rita.readonly", "ReadOnly3"));
        assertEquals("rita.readonly", ((TextView) other.view.findViewById(R.id.user_name_label)).getText().toString());
        assertEquals("5 min", cacheSpinner(other).getSelectedItem());
        assertEquals("6 hours", syncSpinner(other).getSelectedItem());
    }

    @Test
    public void userSettingsFeedbackAsksToAttachLogsAndOpensTheMailChooser() throws Exception {
        UserSettingsActivity settings = userSettings(home("ann.admin", "Welcome1!"));
        settings.view.findViewById(R.id.feedback_button).performClick();
        AlertDialog question = dialog();
        assertEquals(app.getString(R.string.attache_logs), shadowOf(question).getMessage().toString());
        // Declining the logs gives a plain ACTION_SEND with no stream extra, unlike the login
        // screen's positive answer.
        click(question, DialogInterface.BUTTON_NEGATIVE);

        Intent mail = mail(nextStarted());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"feedback@support.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void sendReportOpensTheMailChooserWithTheLogReport() throws Exception {
        UserSettingsActivity settings = userSettings(home("ann.admin", "Welcome1!"));
        // The report asks no question and goes straight to the mail chooser.
        settings.view.findViewById(R.id.send_report_button).performClick();

        Intent mail = mail(nextStarted());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("text/plain", mail.getType());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Beacon Log Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("App: Android Beacon Trigger App\nVersion1.9.44", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(new ArrayList<>(), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void crashOnAnAppThreadIsRecordedAndHandedOnAtTheNextStart() throws Exception {
        // The launch installs the app's crash handler over the one ServerTestBase set, which then
        // receives the exception.
        AppStartTest.launch(app);
        RuntimeException crash = new IllegalStateException("crash on a worker");
        Thread worker = BackgroundExecutor.newThread(() -> {
            throw crash;
        });
        worker.start();
        // Joining makes sure the handler has run before uncaught is read.
        worker.join();
        // The app's handler passes the exception on to the handler it replaced.
        assertEquals(Collections.singletonList(crash), uncaught);

        List<Object> handedOn = Crashes.getInstance().channel.logs;
        // Other tests may have left entries in the shared channel, so only entries added after
        // before are counted.
        int before = handedOn.size();
        // The next start hands the recorded crash on as one ReportData with the thread name and
        // exception text.
        AppStartTest.launch(app);
        assertEquals(before + 1, handedOn.size());
        ReportData report = (ReportData) handedOn.get(before);
        assertEquals(worker.getName(), report.threadName);
        assertTrue(report.exception.contains("crash on a worker"));
        // Handed on once only.
        AppStartTest.launch(app);
        // A third start adds nothing, so the recorded crash is not handed on again.
        assertEquals(before + 1, handedOn.size());
    }

    private ConnectionSettingsActivity connectionSettings() throws Exception {
        // The connection settings are reached only from the login screen's menu, then built from
        // the intent it started.
        AppStartTest.launch(app).onOptionsItemSelected(new RoboMenuItem(R.id.conn_settings));
        return open(ConnectionSettingsActivity.class, nextStarted());
    }

    /** Logs in and opens the screen the login goes to. */
    private Activity home(String user, String password) throws Exception {
        logIn(user, password);
        Intent next = awaitStarted();
        // The started component's class is loaded by name, so home opens whichever screen the
        // login leads to.
        return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Opens the user settings from the screen's menu. */
    private UserSettingsActivity userSettings(Activity screen) {
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
        // nextStarted removes each intent from the queue. Intents that are not the user settings,
        // or have no component, are skipped until the queue returns null.
        for (Intent next = nextStarted(); next != null; next = nextStarted()) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(UserSettingsActivity.class.getName()))
                return open(UserSettingsActivity.class, next);
        }
        throw new AssertionError("no user settings");
    }

    private static Spinner cacheSpinner(UserSettingsActivity settings) {
        return (Spinner) settings.view.findViewById(R.id.cache_expiration_spinner);
    }

    private static Spinner syncSpinner(UserSettingsActivity settings) {
        return (Spinner) settings.view.findViewById(R.id.sync_expiration_spinner);
    }

    /**
     * The items are read by adapter position, so their toString shows the regions in spinner
     * order.
     */
    private static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i));
        return items;
    }
}
