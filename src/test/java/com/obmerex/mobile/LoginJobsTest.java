/*
 * Drives the login screen under Robolectric against the server that ServerTestBase starts before
 * each test. Each test launches the app with AppStartTest.launch, fills the LoginPanel fields and
 * clicks the login button. It then checks one of four things: the intent the app started, the
 * fields of SWNApplication.session, the latest dialog, or what the server recorded. Launching
 * again in the same test acts as the next start, which reads back whatever the first login saved.
 * Reads of server.data() hold that object's lock while the app's threads may still be talking to
 * the server.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;

import com.obmerex.mobile.activities.ConnectionSettingsActivity;
import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import app.model.SenderInfo;
import app.data.SessionRecord;
import app.log.LogSender;
import app.ui.LoginPanel;

/** The login form's jobs against the stand-in server. */
public class LoginJobsTest extends LoginTestBase {

    @Test
    public void rememberedLoginSavesTheCredentialsAndFillsTheFormOnTheNextStart() throws Exception {
        LoginPanel form = form(AppStartTest.launch(app));
        form.loginEdit.setText("ann.admin");
        form.passwordEdit.setText("Welcome1!");
        form.rememberCheckBox.setChecked(true);
        form.findViewById(R.id.login_button).performClick();
        // awaitStarted idles the main looper every 20 ms, for up to 30 seconds, until the login's
        // background work starts an activity.
        Intent history = awaitStarted();
        assertEquals(MessagesHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertTrue(history.getBooleanExtra("JUST_LOGGED_IN", false));
        // binder carries the typed user name and handle the password; client is the region name,
        // "Local" here, against "US" in freshInstallLogsInToTheFirstRegion.
        assertEquals("ann.admin", SWNApplication.session.binder);
        assertEquals("Welcome1!", SWNApplication.session.handle);
        assertEquals("Local", SWNApplication.session.client);
        // The account settings of GetUserSettings reach the session.
        SenderInfo sender = (SenderInfo) ((SessionRecord) SWNApplication.session.pendingResult).sender;
        synchronized (server.data()) {
            assertEquals(server.data().accounts.get("ann.admin").sender.name, sender.name);
        }
        // The user actions of GetUserActionsList reach the session, those the app knows.
        assertEquals(Arrays.asList("GWB", "SEND_MSG", "ANDROID_SEND_MSG", "ANDROID_ACCESS", "IMS_MANAGER", "CONFCALL",
                "ANDROID_ADDRBOOK", "ContactPoint:View"), ((LogSender) SWNApplication.session.intent).target);

        // Preferences are not cleared between launches, so this start sees what the remembered
        // login stored.
        LoginPanel next = form(AppStartTest.launch(app));
        assertEquals("ann.admin", next.loginEdit.getText().toString());
        assertEquals("Welcome1!", next.passwordEdit.getText().toString());
        assertTrue(next.rememberCheckBox.isChecked());
        // The passcode field stays hidden for an account that needs no second factor.
        assertEquals(View.GONE, next.passcodeEdit.getVisibility());
    }

    @Test
    public void loginWithoutRememberLeavesTheFormEmptyOnTheNextStart() throws Exception {
        // logIn never touches the remember box, so it keeps its unchecked default.
        logIn("ann.admin", "Welcome1!");
        // Waiting for the history start makes sure the login has finished before the relaunch
        // reads the preferences.
        awaitStarted();
        LoginPanel next = form(AppStartTest.launch(app));
        assertEquals("", next.loginEdit.getText().toString());
        assertEquals("", next.passwordEdit.getText().toString());
        assertFalse(next.rememberCheckBox.isChecked());
    }

    @Test
    public void twoFactorAccountShowsThePasscodeFieldRefusesAWrongOneThenLogsInWithThePasscode() throws Exception {
        LoginPanel form = form(AppStartTest.launch(app));
        form.loginEdit.setText("tom.twofactor");
        form.passwordEdit.setText("Secure#22");
        form.rememberCheckBox.setChecked(true);
        form.findViewById(R.id.login_button).performClick();
        // The first click only learns that a passcode is needed: the field appears and nothing is
        // started yet.
        waitUntil(() -> form.passcodeEdit.getVisibility() == View.VISIBLE);
        assertNull(nextStarted());

        // A wrong passcode shows the server's message.
        form.passcodeEdit.setText("135790");
        form.findViewById(R.id.login_button).performClick();
        // The error dialog comes after the request ends, so the test waits for the progress dialog
        // to close before reading dialog().
        waitUntil(() -> !form.progressDialog.isShowing());
        assertEquals("The passcode is not valid.", shadowOf(dialog()).getMessage().toString());
        assertNull(nextStarted());

        form.passcodeEdit.setText("246810");
        form.findViewById(R.id.login_button).performClick();
        awaitStarted();
        assertEquals("tom.twofactor", SWNApplication.session.binder);
        synchronized (server.data()) {
            // lastRequests is keyed by operation name; the Login body must carry the passcode that
            // was accepted.
            assertTrue(server.data().lastRequests.get("Login").contains("246810"));
        }
        // The next start offers the saved login with the passcode field, which it needs again.
        LoginPanel next = form(AppStartTest.launch(app));
        assertEquals("tom.twofactor", next.loginEdit.getText().toString());
        // A remembered two-factor login shows the passcode field at once, without a first round
        // trip.
        assertEquals(View.VISIBLE, next.passcodeEdit.getVisibility());
    }

    @Test
    public void wrongPasswordShowsTheServersDescription() throws Exception {
        LoginViewActivity login = logIn("ann.admin", "wrong");
        // The panel is looked up again on each poll; session stays null because freshProcess
        // cleared it and the failed login sets nothing.
        waitUntil(() -> !form(login).progressDialog.isShowing());
        assertEquals("The user name or password is incorrect.", shadowOf(dialog()).getMessage().toString());
        assertNull(nextStarted());
        assertNull(SWNApplication.session);
    }

    @Test
    public void blankUserNameOrPasswordIsRefusedWithoutCallingTheServer() throws Exception {
        // A user name of spaces counts as blank, so the check trims it. No waitUntil is needed
        // because the dialog appears without any server round trip.
        logIn("   ", "Welcome1!");
        assertEquals(app.getString(R.string.empty_login_or_password), shadowOf(dialog()).getMessage().toString());
        logIn("ann.admin", "");
        assertEquals(app.getString(R.string.empty_login_or_password), shadowOf(dialog()).getMessage().toString());
        synchronized (server.data()) {
            // An empty calls list proves neither refused attempt reached the server.
            assertEquals(Collections.emptyList(), server.data().calls);
        }
        assertNull(nextStarted());
    }

    @Test
    public void menuOpensTheConnectionSettings() throws Exception {
        LoginViewActivity login = AppStartTest.launch(app);
        // A RoboMenuItem carrying the id feeds onOptionsItemSelected directly, with no inflated
        // menu.
        login.onOptionsItemSelected(new RoboMenuItem(R.id.conn_settings));
        assertEquals(ConnectionSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackAsksToAttachLogsAndOpensTheMailChooser() throws Exception {
        LoginViewActivity login = AppStartTest.launch(app);
        login.onOptionsItemSelected(new RoboMenuItem(R.id.feedback_form));
        AlertDialog question = dialog();
        assertEquals(app.getString(R.string.attache_logs), shadowOf(question).getMessage().toString());
        // The positive answer attaches logs, giving ACTION_SEND_MULTIPLE with a stream list that
        // is present but empty here.
        click(question, DialogInterface.BUTTON_POSITIVE);

        Intent mail = mail(nextStarted());
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[] {"mobile_feedback@company.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(new ArrayList<>(), mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void freshInstallLogsInToTheFirstRegion() throws Exception {
        // With the saved preferences gone, the app has no region and falls back to the first one
        // in the environments list.
        app.getSharedPreferences("swnprefs", 0).edit().clear().commit();
        // The environments list the app reads names the stand-in for the first region, US.
        String base = "http://127.0.0.1:" + server.getPort();
        // The wrapper changes only openRawResource; every other resource call goes to the real
        // resources.
        SWNApplication.c = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        String xml;
                        // Each raw resource is read whole as UTF-8. An IOException fails the test
                        // as an AssertionError.
                        try (InputStream in = res.openRawResource(id)) {
                            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        } catch (java.io.IOException e) {
                            throw new AssertionError(e);
                        }
                        // Every https host ending in the US alerts domain becomes the local
                        // server's base; resources without such URLs pass through unchanged.
                        xml = xml.replaceAll("https://[\\w.-]+alerts-us\\.example", base);
                        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        };
        logIn("ann.admin", "Welcome1!");
        assertEquals(MessagesHistoryActivity.class.getName(), awaitStarted().getComponent().getClassName());
        // The session's client names the region the fresh install fell back to.
        assertEquals("US", SWNApplication.session.client);
    }

    /**
     * The login activity's view is the LoginPanel whose fields the tests fill.
     */
    private static LoginPanel form(LoginViewActivity login) {
        return (LoginPanel) login.getView();
    }
}
