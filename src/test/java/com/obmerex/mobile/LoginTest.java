package com.obmerex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;

import com.obmerex.mobile.activities.MessagesHistoryActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    @Test
    public void freshInstallLogsInToTheFirstRegion() throws Exception {
        app.getSharedPreferences("swnprefs", 0).edit().clear().commit();
        // The environments list the app reads names the stand-in for the first region, US.
        String base = "http://127.0.0.1:" + server.getPort();
        SWNApplication.c = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                Resources res = super.getResources();
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        String xml;
                        try (InputStream in = res.openRawResource(id)) {
                            xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        } catch (java.io.IOException e) {
                            throw new AssertionError(e);
                        }
                        xml = xml.replaceAll("https://[\\w.-]+alerts-us\\.example", base);
                        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
        };
        logIn("ann.admin", "Welcome1!");
        assertEquals(MessagesHistoryActivity.class.getName(), awaitStarted().getComponent().getClassName());
        assertEquals("US", SWNApplication.session.client);
    }
}
