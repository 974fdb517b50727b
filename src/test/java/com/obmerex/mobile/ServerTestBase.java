package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.obmerex.mobile.activities.LoginViewActivity;
import com.obmerex.mobile.activities.MessagesHistoryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.alert.MessageException;
import app.core.AppHelper;
import app.core.ContactStore;
import app.core.ContextHolder;
import app.state.AppState;
import app.ui.LoginPanel;
import cache.CacheHolder;
import server.StandInServer;

/**
 * Base of the tests that run the app against the stand-in server: each test gets a fresh server
 * on a free loopback port, and the app's server settings point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected StandInServer server;
    protected Application app;

    /** Exceptions that escaped a thread of the app. */
    protected final List<Throwable> uncaught = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // A crash handler of the app would end the test JVM if it found no handler before it.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> uncaught.add(error));
        app = RuntimeEnvironment.getApplication();
        freshProcess();
        // A device on a connected network (Robolectric's default network is not connected).
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server = new StandInServer(0).start();
        StartApp.pointAt(app, "http://127.0.0.1:" + server.getPort());
    }

    /**
     * Clears what a new process of the app would not hold yet. The tests share one JVM, so the
     * app's statics would otherwise keep the previous test's application and login.
     */
    static void freshProcess() {
        AppHelper.instance = null;
        ContactStore.sharedInstance = null;
        ContextHolder.instance = null;
        SWNApplication.session = null;
        AppState.offline = false;
        MessageException.errorCount = 0;
        CacheHolder.invalidate(new Object[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the app to start an activity and returns its intent. */
    protected Intent awaitStarted() {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Creates and resumes the activity the intent names. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last dialog shown. */
    protected static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        return dialog;
    }

    /** Taps a button of the dialog and lets its listener run. */
    protected static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app at its launcher and logs in through the login form. */
    protected LoginViewActivity logIn(String user, String password) throws Exception {
        LoginViewActivity login = AppStartTest.launch(app);
        LoginPanel form = (LoginPanel) login.getView();
        form.loginEdit.setText(user);
        form.passwordEdit.setText(password);
        form.findViewById(R.id.login_button).performClick();
        return login;
    }

    /**
     * Logs in through the form, entering the passcode when one is given, and opens the message
     * history that the login starts, loaded.
     */
    protected MessagesHistoryActivity logInToHistory(String user, String password, String passcode) throws Exception {
        LoginViewActivity login = logIn(user, password);
        if (passcode != null) {
            waitUntil(() -> login.loginView.passcodeEdit.getVisibility() == View.VISIBLE);
            login.loginView.passcodeEdit.setText(passcode);
            login.loginView.findViewById(R.id.login_button).performClick();
        }
        Intent intent = awaitStarted();
        assertEquals(MessagesHistoryActivity.class.getName(), intent.getComponent().getClassName());
        MessagesHistoryActivity history = open(MessagesHistoryActivity.class, intent);
        waitUntil(() -> !history.loading);
        return history;
    }
}
