/*
 * Drives the login screen. onCreate builds a LoginPanel and fills it in from the application
 * settings when a username and password are stored for the current region, then links the panel
 * back to this activity so the panel's callbacks reach it. requestLogin checks the input on the
 * calling thread, shows progress and starts a LoginTask on a new background thread. The menu key,
 * the options menu and the attach-logs dialog pass choices to ConnectionDialogListener, or go
 * straight to ConnectionSettingsActivity. The shared MessageException.errorCount and
 * AppState.offline decide in onPause and onResume whether the process exits, the activity finishes
 * or the groups list opens.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import app.log.Trace;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import app.alert.MessageException;
import app.core.AppHelper;
import app.core.ContactStore;
import app.data.AppSettings;
import app.messaging.MessagingServices;
import app.messaging.UserSettingsStore;
import app.model.Account;
import app.ui.BaseDialogView;
import app.ui.ConnectionDialogListener;
import app.ui.LoginPanel;

import com.obmerex.mobile.R;

import app.sync.LoginTask;

import executor.BackgroundExecutor;

import app.state.AppState;

import app.task.BackgroundTask;

import java.util.ArrayList;
import java.util.Vector;

public class LoginViewActivity extends BaseActivity
{
    /**
     * The panel shown as content. It is set only in onCreate and returned by getView, so it is
     * null until onCreate has run.
     */
    public LoginPanel loginView;

    public MessagingServices loginHelper;
    public UserSettingsStore credentialsStore;
    /**
     * Account rebuilt in onCreate from the stored settings, or null when no usable username and
     * password exist for the current region.
     */
    public Account savedCredentials;
    /**
     * Read in onResume: when it is true and the error count is not 9, the activity finishes;
     * otherwise onResume resets it to false.
     */
    public boolean exitPending = false;

    public static Intent newIntent(Context context)
    {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing login instance in the task back to the top
        // and closes the activities above it. The history screen's logout uses this.
        return new Intent(context, LoginViewActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public BaseDialogView getView()
    {
        return loginView;
    }

    /**
     * Asks whether to attach logs. The Yes and No buttons pass codes 0 and 1 to a
     * ConnectionDialogListener bound to the panel, and that listener carries out the choice.
     */
    public void showAttachLogsDialog()
    {
        LoginPanel view = loginView;
        final String question = getResources().getString(R.string.attache_logs);
        AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
        builder.setMessage(question);
        builder.setPositiveButton("Yes", new ConnectionDialogListener(view, 0));
        builder.setNegativeButton("No", new ConnectionDialogListener(view, 1));
        builder.show();
    }

    /**
     * Shows email activity chooser to send feedback.
     *
     * @param sendAttachments true if you want to send logs as the attachments.
     */
    public void sendFeedbackEmail(boolean sendAttachments)
    {
        // A list of EXTRA_STREAM Uris needs ACTION_SEND_MULTIPLE; with a plain ACTION_SEND no
        // attachments are added.
        final Intent emailIntent = new Intent(sendAttachments ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        final String[] email = {"mobile_feedback@company.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, email);
        emailIntent.setType("vnd.android.cursor.dir/email");

        if (sendAttachments) {
            Vector<Uri> uris = new Vector<Uri>();
            ArrayList<Uri> attachments = new ArrayList<Uri>();
            // fill in attachments data
            for (int i = 0; i < uris.size(); ++i) {
                final Uri uri = uris.elementAt(i);
                attachments.add(uri);
            }

            // send more than one attachment
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }

        final String emailChooserName = "Send mail...";
        // Request code 1 comes back to onActivityResult, which only hands it to the base class.
        startActivityForResult(Intent.createChooser(emailIntent, emailChooserName), 1);
    }

    /**
     * Rejects the request when the username or password is empty or only whitespace. For example,
     * "  " trims to length 0, so the empty-login message is shown and no task starts. The passcode
     * is not checked here. Both strings must be non-null or trim() throws.
     */
    public void requestLogin(final String username, final String password, final String passcode, final boolean shouldRemember)
    {
        Trace.enter(getClass().getName(), "loginRequested");
        BackgroundTask.checkThread();

        String validationError = null;

        if (username.trim().length() == 0 || password.trim().length() == 0) {
            validationError = getResources().getString(R.string.empty_login_or_password);
        }

        if (validationError == null) {
            // Resets the shared error counter at the start of each attempt, so the checks in
            // onPause and onResume begin from zero for this login.
            MessageException.errorCount = 0;
            loginView.showProgress(getResources().getString(R.string.login));

            // The login runs on its own thread. Its outcome reaches the screen through the
            // LoginTask, which holds this activity, not through a return value.
            BackgroundExecutor.newThread(new LoginTask(this, username, password, shouldRemember, passcode)).start();
            Trace.exit(getClass().getName(), "loginRequested");
            BackgroundTask.checkThread();
        } else {
            loginView.showMessage(validationError);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Trace.enter(getClass().getName(), "onCreate");
        BackgroundTask.checkThread();
        super.onCreate(savedInstanceState);
        setTitle("Login");

        AppHelper appHelper = ContactStore.getSettings();
        UserSettingsStore store = new UserSettingsStore();
        store.context = appHelper;
        credentialsStore = store;

        // look up credentials that were saved for the active environment
        Trace.enter(UserSettingsStore.class.getName(), "getCredentialsIfRemembered");
        BackgroundTask.checkThread();
        // Reads the stored application settings through the AppHelper obtained above.
        // store.context must hold an AppHelper or the cast throws.
        AppSettings settings = ((AppHelper) store.context).loadApplicationSettings();
        String savedUsername = settings.lastLogin;
        String savedPassword = settings.password;
        Account account;
        // All of these must hold: a non-blank username, a non-blank password, and an environment
        // name equal to the current server region ignoring case. Credentials saved under another
        // region are therefore not offered. A null envName would throw here.
        if (savedUsername != null && savedUsername.trim().length() > 0 && savedPassword != null && savedPassword.trim().length() > 0
                && settings.envName.equalsIgnoreCase(AppSettings.serverUrls.region)) {
            Trace.debug(UserSettingsStore.class.getName(), "getCredentialsIfRemembered", "Saved credentioals are found");
            BackgroundTask.checkThread();
            // Account.remember carries the stored passcodeRequired flag, not a remember choice
            // made by the user.
            boolean remember = settings.passcodeRequired;
            account = new Account();
            account.username = savedUsername;
            account.password = savedPassword;
            account.remember = remember;
        } else {
            Trace.debug(UserSettingsStore.class.getName(), "getCredentialsIfRemembered", "Saved credentioals are found");
            BackgroundTask.checkThread();
            account = null;
        }
        savedCredentials = account;
        // initialize layout with login credentials if they were saved already
        if (savedCredentials != null) {
            BaseActivity context = this;
            Account credentials = savedCredentials;
            LoginPanel panel = new LoginPanel(context);
            panel.loginEdit.setText(credentials.username);
            panel.passwordEdit.setText(credentials.password);
            // The checkbox is always ticked when credentials were found. The stored
            // PasscodeRequired flag alone decides whether the passcode row is shown.
            panel.rememberCheckBox.setChecked(true);
            panel.passcodeRequired = credentials.remember;
            if (credentials.remember) {
                panel.passcodeEdit.setVisibility(View.VISIBLE);
            }
            loginView = panel;
        } else {
            BaseActivity context = this;
            loginView = new LoginPanel(context);
        }
        // Back-reference that lets the panel and its listeners call showAttachLogsDialog and use
        // this activity as their Context.
        loginView.loginView = this;
        loginView.versionLabel.setText("1.9.44");
        setContentView(loginView);
        Trace.exit(getClass().getName(), "onCreate");
        BackgroundTask.checkThread();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.login_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        //handling press in login page
        switch (keyCode) {
            // The hardware menu key opens a list dialog instead of the options menu. Item clicks
            // go to a ConnectionDialogListener with code 2, and returning true consumes the key.
            case KeyEvent.KEYCODE_MENU: {
                LoginPanel view = loginView;
                CharSequence[] items = {"Connection Settings", "Feedback"};
                AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
                builder.setTitle(view.context.getString(R.string.menu_title));
                builder.setItems(items, new ConnectionDialogListener(view, 2));
                builder.create().show();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        LoginPanel view = loginView;
        int itemId = item.getItemId();
        // The two ids are checked with separate ifs, but an item has only one id, so at most one
        // branch runs. Every item is reported as handled.
        if (itemId == R.id.conn_settings) {
            Context context = view.loginView;
            context.startActivity(new Intent(context, ConnectionSettingsActivity.class));
        }
        if (itemId == R.id.feedback_form) {
            view.loginView.showAttachLogsDialog();
        }
        return true;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // When the shared error counter is exactly 9, leaving the screen ends the whole process
        // through System.exit.
        if (MessageException.errorCount == 9) {
            System.exit(0);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // In offline mode this screen forwards to the groups list every time it resumes, instead
        // of waiting for credentials.
        if (AppState.offline) {
            startActivity(GroupsListActivity.createIntent(this, false, false));
        } else if (exitPending && MessageException.errorCount != 9) {
            finish();
        } else {
            exitPending = false;
            MessageException.errorCount = 0;
        }
    }
}
