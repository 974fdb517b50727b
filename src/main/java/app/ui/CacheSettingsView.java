/*
 * Settings view that either mails a log report or asks about attaching logs when clicked, and when
 * hidden turns two spinner choices into numbers. It then saves them, updates the shared cache
 * timeout and closes the host activity. The public host and settings fields are assigned from
 * outside and must be non-null before either path runs.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.UserSettingsActivity;

import app.data.SendRecord;
import cache.CacheHolder;

import java.util.ArrayList;
import java.util.Vector;

public final class CacheSettingsView extends BaseDialogView implements View.OnClickListener {
    public UserSettingsActivity host;
    public SendRecord settings;
    public Button logButton;

    public CacheSettingsView(Context context) {
        super(context);
    }

    /**
     * A click on logButton launches a mail chooser; a click on any other view this listener is
     * attached to opens a Yes/No dialog instead.
     */
    public final void onClick(View view) {
        if (view.equals(this.logButton)) {
            UserSettingsActivity userSettingsActivity = this.host;
            userSettingsActivity.getClass();
            // SEND_MULTIPLE lets the STREAM extra carry a list of Uris; the chooser is started
            // with request code 1, so its result comes back to the host's onActivityResult.
            Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.EMAIL", new String[]{"feedback@mail.example"});
            intent.putExtra("android.intent.extra.SUBJECT", "Beacon Log Report");
            intent.putExtra("android.intent.extra.TEXT", "App: Android Beacon Trigger App\nVersion1.9.44");
            // No log attachments are collected; the stream list stays empty
            Vector vector = new Vector<>();
            ArrayList arrayList = new ArrayList();
            for (int i = 0; i < vector.size(); i++) {
                arrayList.add((Uri) vector.elementAt(i));
            }
            intent.putParcelableArrayListExtra("android.intent.extra.STREAM", arrayList);
            userSettingsActivity.startActivityForResult(Intent.createChooser(intent, "Send mail..."), 1);
            return;
        }
        UserSettingsActivity userSettingsActivity = this.host;
        CacheSettingsView settingsView = userSettingsActivity.view;
        String message = userSettingsActivity.getResources().getString(R.string.attache_logs);
        // The dialog is built on the context of the host's own view rather than on this instance.
        // Both buttons use DialogChoiceListener, told apart by the second argument: 0 for Yes, 1
        // for No.
        AlertDialog.Builder builder = new AlertDialog.Builder(settingsView.context);
        builder.setMessage(message);
        builder.setPositiveButton("Yes", new DialogChoiceListener(settingsView, 0));
        builder.setNegativeButton("No", new DialogChoiceListener(settingsView, 1));
        builder.show();
    }

    // Stores the chosen expiration settings once the view is hidden
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Settings are saved only when the view is hidden or removed, never when it becomes
        // visible.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // Spinner positions 0 to 4 map to 300000, 600000, 1200000, 1800000 and 3600000;
            // position 2, for example, stores 1200000. Any other position leaves the previous
            // value.
            switch (((Spinner) findViewById(R.id.cache_expiration_spinner)).getSelectedItemPosition()) {
                case 0:
                    this.settings.position = 300000;
                    break;
                case 1:
                    this.settings.position = 600000;
                    break;
                case 2:
                    this.settings.position = 1200000;
                    break;
                case 3:
                    this.settings.position = 1800000;
                    break;
                case 4:
                    this.settings.position = 3600000;
                    break;
            }
            // The sync spinner uses the same scheme: positions 0 to 4 give 6, 12, 24, 48 and 120
            // in settings.state.
            switch (((Spinner) findViewById(R.id.sync_expiration_spinner)).getSelectedItemPosition()) {
                case 0:
                    this.settings.state = 6;
                    break;
                case 1:
                    this.settings.state = 12;
                    break;
                case 2:
                    this.settings.state = 24;
                    break;
                case 3:
                    this.settings.state = 48;
                    break;
                case 4:
                    this.settings.state = 120;
                    break;
            }
            UserSettingsActivity userSettingsActivity = this.host;
            SendRecord sendRecord = this.settings;
            // The record is saved and the cache timeout is copied from it before finish(), so both
            // are in place by the time the host activity closes.
            userSettingsActivity.settingsManager.saveUserSettings(SWNApplication.session, sendRecord);
            CacheHolder.instance.cacheTimeout = sendRecord.position;
            userSettingsActivity.finish();
        }
    }
}
