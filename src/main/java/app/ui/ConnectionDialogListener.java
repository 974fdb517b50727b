/*
 * Handles clicks in the login screen's dialogs for the LoginViewActivity that the given LoginPanel
 * points to. The mode stored at construction picks the action for every click: 0 and 1 call
 * sendFeedbackEmail with true or false and then dismiss the dialog, and any other mode reads which
 * as a list index.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.obmerex.mobile.activities.ConnectionSettingsActivity;

public final class ConnectionDialogListener implements DialogInterface.OnClickListener {

    /**
     * Fixed per instance; this one int decides the branch for every click this listener receives.
     */
    public final int mode;

    public final LoginPanel panel;

    public ConnectionDialogListener(LoginPanel loginPanel, int mode) {
        this.mode = mode;
        this.panel = loginPanel;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // loginView is read when the click happens, not at construction, so it must be set on the
        // panel before the dialog is clicked.
        LoginPanel loginPanel = this.panel;
        switch (this.mode) {
            case 0:
                loginPanel.loginView.sendFeedbackEmail(true);
                dialogInterface.dismiss();
                return;
            case 1:
                loginPanel.loginView.sendFeedbackEmail(false);
                dialogInterface.dismiss();
                return;
            default:
                // which is the clicked item index. 0 opens connection settings and 1 asks about
                // attaching logs. Any other index does nothing, and this branch never dismisses
                // the dialog.
                if (which == 0) {
                    Context context = loginPanel.loginView;
                    context.getClass();
                    context.startActivity(new Intent(context, ConnectionSettingsActivity.class));
                    return;
                } else if (which == 1) {
                    loginPanel.loginView.showAttachLogsDialog();
                    return;
                } else {
                    return;
                }
        }
    }
}
