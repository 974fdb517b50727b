package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import app.core.SelectionManager;
import app.core.SwnDatabaseHelper;
import app.ui.BaseDialogView;
import server.DataStore;

/** Base of the groups, sync and contacts tests: a fresh app process, the ways in, helpers. */
public abstract class GroupsTestBase extends ServerTestBase {

    /**
     * What a new process also starts without (beyond ServerTestBase's reset): the local database
     * helper and a message's selection; and the device has free space.
     */
    @Before
    public void freshGroupsState() {
        SwnDatabaseHelper.INSTANCE = null;
        SelectionManager.currentMessage = null;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
    }

    /** No thread of the app may have died on the way. */
    @After
    public void noCrash() {
        assertTrue(uncaught.toString(), uncaught.isEmpty());
    }

    /** Logs in as rita.readonly, whom login sends to the groups list, and opens it with her 3 groups. */
    ActivityController<GroupsListActivity> groupsAfterLogin() throws Exception {
        logIn("rita.readonly", "ReadOnly3");
        Intent next = awaitStarted();
        assertEquals(GroupsListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("JUST_LOGGED_IN", false));
        ActivityController<GroupsListActivity> groups = Robolectric.buildActivity(GroupsListActivity.class, next).setup();
        waitUntil(() -> groups.get().groups.size() == 3);
        return groups;
    }

    /** Taps the sync button of the groups list and opens the screen it starts. */
    SynchronizationActivity startSync(GroupsListActivity groups) {
        groups.screen.findViewById(R.id.sync_button).performClick();
        Intent start = awaitStarted();
        assertEquals(SynchronizationActivity.class.getName(), start.getComponent().getClassName());
        return open(SynchronizationActivity.class, start);
    }

    /** Syncs from the groups list until the sync screen's OK is enabled. */
    SynchronizationActivity synced(GroupsListActivity groups) {
        SynchronizationActivity sync = startSync(groups);
        waitUntil(() -> sync.view.okButton.isEnabled());
        return sync;
    }

    /** Makes groups 101 to 122 mobile, 22 groups, more than a page; returns their names in order. */
    List<String> moreMobileGroups() {
        List<String> mobile = new ArrayList<>();
        synchronized (server.data()) {
            for (DataStore.Group group : server.data().groups.values()) {
                group.mobileSync |= group.id <= 122;
                if (group.mobileSync)
                    mobile.add(group.name);
            }
        }
        mobile.sort(String.CASE_INSENSITIVE_ORDER);
        return mobile;
    }

    /** Adds 250 people to All Staff, so its contacts come in two pages of 200. */
    void moreStaff() {
        synchronized (server.data()) {
            for (long id = 5001; id <= 5250; id++) {
                DataStore.Recipient r = new DataStore.Recipient();
                r.id = id;
                r.firstName = "Extra";
                r.lastName = "Person" + id;
                server.data().recipients.put(id, r);
                server.data().groups.get(101L).members.add(id);
            }
        }
    }

    int calls(String method) {
        synchronized (server.data()) {
            return Collections.frequency(server.data().calls, method);
        }
    }

    /** Whether no progress dialog of the screen shows. */
    static boolean idle(BaseDialogView screen) {
        return screen.progressDialog == null || !screen.progressDialog.isShowing();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
