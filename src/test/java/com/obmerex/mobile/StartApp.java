package com.obmerex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.obmerex.mobile.activities.LoginViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.LoginPanel;

/**
 * Starts the app as Android does and prints what its first screen shows. Run it with
 * {@code mvn -q test -Dtest=StartApp [-Dserver=http://127.0.0.1:PORT] [-Duser=NAME -Dpassword=PW]}:
 * with a server the app's settings point at it, and with a user it logs in and prints the screen
 * it reaches. It is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = System.getProperty("server");
        if (server != null && server.length() > 0)
            pointAt(app, server);
        LoginViewActivity login = AppStartTest.launch(app);
        LoginPanel form = (LoginPanel) login.getView();
        System.out.println("Screen: " + login.getTitle());
        System.out.println("  User name: [" + form.loginEdit.getText() + "]");
        System.out.println("  Password: [" + form.passwordEdit.getText() + "]");
        System.out.println("  Remember: " + (form.rememberCheckBox.isChecked() ? "[x]" : "[ ]"));
        System.out.println("  Button: " + ((TextView) form.findViewById(R.id.login_button)).getText());
        System.out.println("  Version: " + form.versionLabel.getText());
        String user = System.getProperty("user");
        if (user == null || user.length() == 0)
            return;
        form.loginEdit.setText(user);
        form.passwordEdit.setText(System.getProperty("password", ""));
        form.findViewById(R.id.login_button).performClick();
        for (int i = 0; i < 100 && shadowOf(app).peekNextStartedActivity() == null
                && form.progressDialog.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        android.content.Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println(next == null ? "Login did not leave the login screen."
                : "Logged in as " + user + "; next screen: " + next.getComponent().getShortClassName());
    }

    /**
     * Points the app's server settings at the given address, as the connection settings store
     * them.
     */
    static void pointAt(Application app, String server) {
        String base = server.endsWith("/") ? server.substring(0, server.length() - 1) : server;
        SharedPreferences.Editor prefs = app.getSharedPreferences("swnprefs", 0).edit();
        prefs.putString("Name", "Local");
        prefs.putString("PublicSessioManagerUR", base + "/PublicSessionManagementService.svc");
        prefs.putString("AccountURL", base + "/UserServices/AccountService.svc");
        prefs.putString("UserSystemURL", base + "/UserServices/MobileRecipientService.svc");
        prefs.putString("AleringURL", base + "/AlertingServices/v2/AlertingService.svc");
        prefs.putString("MobileIms", base + "/IncidentManagementPublicService.svc");
        prefs.putString("AutoUpdate", base + "/WebServices/Updates.asmx");
        prefs.commit();
    }
}
