package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obmerex.mobile.activities.MessagesHistoryActivity;

import org.junit.Test;

import app.log.LogSender;
import app.model.SessionToken;

/** Logging in against the stand-in server. */
public class LoginTest extends ServerTestBase {

    @Test
    public void logInOpensTheHistoryWithTheSession() throws Exception {
        logIn("ann.admin", "Welcome1!");
        Intent next = awaitStarted();
        assertEquals(MessagesHistoryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("JUST_LOGGED_IN", false));
        assertEquals("ann.admin", SWNApplication.session.binder);
        assertTrue(SWNApplication.session.context instanceof SessionToken);
        assertTrue(((LogSender) SWNApplication.session.intent).containsIgnoreCase("SEND_MSG"));
    }
}
