package app.data;

import app.core.ServerUrls;

/**
 * The application settings kept in the "swnprefs" preferences: the login form's values, the
 * connection options and, shared by the whole app, the selected region's server URLs.
 */
public final class AppSettings {

    /**
     * The server URLs of the selected region; null until a region is chosen.
     */
    public static ServerUrls serverUrls;

    public static String cached;

    public String cuid;
    public String custom;
    public String envName;
    public String lastLogin;
    public String environmentKey;
    public String password;

    public boolean mds;
    public boolean remember;
    public boolean tcpSync;
    public boolean transportCompression;
    public boolean passcodeRequired;

    /**
     * True when the services are reached over plain http instead of https.
     */
    public boolean useHttp;

    public int timeout;
    public int transport;
    public int version;
    public int userSystemContactSendingCount;
    public int userSystemContactSendingLimit;
}
