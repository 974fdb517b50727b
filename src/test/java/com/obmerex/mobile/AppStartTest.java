/*
 * Checks under Robolectric that the application object is the app's own class and that starting
 * the manifest's launcher activity ends on the login screen, with its form in the expected first
 * state. The launch helper follows the chain Android would: it resolves the launcher intent, runs
 * that activity, takes the next activity it started, and runs that one from the same intent.
 */
package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.obmerex.mobile.activities.LoginViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ui.LoginPanel;

/**
 * Starts the app as Android does: the manifest's application, then its launcher activity, which
 * opens the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheLoginForm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SWNApplication);
        ServerTestBase.freshProcess();

        LoginViewActivity login = launch(app);
        // getView is cast to LoginPanel, so the test fails at once if the login screen's root is
        // some other view.
        LoginPanel form = (LoginPanel) login.getView();
        assertEquals(View.VISIBLE, form.loginEdit.getVisibility());
        assertEquals(View.VISIBLE, form.passwordEdit.getVisibility());
        assertEquals(View.VISIBLE, form.rememberCheckBox.getVisibility());
        assertEquals(View.VISIBLE, form.findViewById(R.id.login_button).getVisibility());
        // The passcode box is expected hidden while login, password, remember and the login button
        // are visible.
        assertEquals(View.GONE, form.passcodeEdit.getVisibility());
        assertEquals("1.9.44", form.versionLabel.getText().toString());
    }

    /**
     * Starts the launcher activity of the manifest and then the screen it opens, which must be
     * the login screen.
     */
    static LoginViewActivity launch(Application app) throws Exception {
        // The launcher is read from the package manager, so the test follows whatever activity the
        // manifest marks as launcher instead of naming it.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> splash = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        Robolectric.buildActivity(splash, launcher).setup();
        // getNextStartedActivity takes the next intent the launcher activity started, so the
        // launcher must start the login activity as that next activity.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginViewActivity.class.getName(), next.getComponent().getClassName());
        // The login activity is built from the started intent rather than a new one, so extras the
        // launcher put on it reach the login screen.
        return Robolectric.buildActivity(LoginViewActivity.class, next).setup().get();
    }
}
