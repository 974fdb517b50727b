package com.obmerex.mobile;

import android.app.Application;
import android.content.Context;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import app.core.ContactStore;
import app.data.AppSettings;
import app.log.LogSender;
import app.model.Session;
import app.setup.EnvironmentXmlParser;

/**
 * The application: it keeps the application settings and the logged-in session that every screen
 * reads.
 */
public class SWNApplication extends Application {

    public static SWNApplication instance;

    /**
     * The application context.
     */
    public static Context c;

    /**
     * The logged-in user's session (a kind-1 Session), or null when nobody is logged in.
     */
    public static Session session;

    /**
     * The application settings read from the "swnprefs" preferences at start.
     */
    public static AppSettings appSettings;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        c = this;
        ContactStore.getInstance().context = this;
        appSettings = ContactStore.getSettings().loadApplicationSettings();
    }

    /**
     * Returns the server regions the app can connect to, each a ServerUrls, from the environments
     * list the app ships.
     */
    public static Vector getServerUrls() {
        LogSender config = new LogSender(new Vector());
        try (InputStream input = c.getResources().openRawResource(R.raw.environments)) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(input, new EnvironmentXmlParser(config));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return (Vector) config.target;
    }
}
