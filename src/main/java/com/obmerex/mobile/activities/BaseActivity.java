package com.obmerex.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import java.net.ConnectException;
import java.net.UnknownHostException;

import app.alert.MessageException;
import app.api.ServiceContainer;
import app.core.ContactStore;
import app.error.ServerException;
import app.sync.DialogActionListener;
import app.ui.BaseDialogView;

/**
 * Base of the app's screens: it holds the service container the screen takes its services from,
 * names the screen's view, and shows the errors of the screen's background work.
 */
public abstract class BaseActivity extends Activity {

    /**
     * This screen, as the helpers that hold it reach it.
     */
    public BaseActivity context = this;

    /**
     * The services of this screen, built from the application settings.
     */
    public ServiceContainer services;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        services = new ServiceContainer(SWNApplication.appSettings, ServiceContainer.create(),
                ContactStore.getInstance());
    }

    /**
     * Returns the view the screen shows its progress and messages in.
     */
    public abstract BaseDialogView getView();

    /**
     * Shows the failure of a background call: an expired session asks to log in again, a server
     * fault shows its text, and a missing connection or unknown host says so.
     */
    public void onError(Exception e) {
        BaseDialogView view = getView();
        view.dismissProgress();
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String message = getString(R.string.server_error);
        if (info == null || !info.isConnectedOrConnecting()) {
            message = getString(R.string.connection_failed);
        } else if (e instanceof UnknownHostException || e instanceof ConnectException) {
            MessageException.errorCount = 14;
            message = getString(R.string.host_unresolved);
        } else if (e instanceof ServerException) {
            ServerException error = (ServerException) e;
            String faultCode = error.faultCode;
            if (faultCode != null && (faultCode.indexOf("s:INVALID_SESSION_TOKEN") >= 0
                    || faultCode.indexOf("s:AccessDenied") >= 0)) {
                MessageException.errorCount = 9;
                view.showConfirm(getString(R.string.session_expired), new DialogActionListener(this, 0));
                return;
            }
            if (error.faultString != null && error.faultString.trim().length() > 0) {
                message = error.faultString;
            }
        } else if (e.getMessage() != null && e.getMessage().trim().length() > 0) {
            message = e.getMessage();
        }
        view.showMessage(message);
    }
}
