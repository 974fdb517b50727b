/*
 * Starts App Center crash reporting, then stops on a rooted device and otherwise opens the login
 * screen; either way this activity finishes.
 */
package com.obmerex.mobile.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.microsoft.appcenter.crashes.Crashes;
import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.api.ServiceContainer;
import app.core.ContactStore;
import app.core.ContextHolder;
import com.microsoft.appcenter.AppCenter;
import app.model.Session;

public class SplashActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Application application = getApplication();
        Class[] services = {Crashes.class};
        AppCenter reporter = AppCenter.getInstance();
        synchronized (reporter) {
            reporter.start(application, services);
        }

		Session session = SWNApplication.session;

		ServiceContainer createdServices = ServiceContainer.create();
		ContactStore contactStore = ContactStore.getInstance();
        ContextHolder contextHolder = new ContextHolder();
        // Refuse to run on a rooted device
        if (contextHolder.isDeviceRooted()) {
            Toast.makeText(this, R.string.root_device_detected, Toast.LENGTH_LONG).show();
            // On a rooted device the app ends here after the toast, with no other activity
            // started.
            finish();
        }
        else {
            Intent loginIntent = LoginViewActivity.newIntent(this);

            startActivity(loginIntent);
            // Finishing after startActivity removes the splash from the back stack, so pressing
            // back on the login screen does not return here.
            finish();
        }
	}
}
