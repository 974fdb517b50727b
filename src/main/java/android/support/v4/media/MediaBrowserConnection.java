package android.support.v4.media;

import android.media.browse.MediaBrowser;
import android.os.Messenger;

import app.core.AppHelper;

/**
 * A media browser connection: the framework browser, the binder wrapper that sends commands to
 * the service, and the Messenger the service answers to.
 */
public class MediaBrowserConnection {

    /**
     * The framework browser; disconnect() ends the connection.
     */
    public MediaBrowser browser;

    /**
     * Sends commands to the connected service (sendMessage); null while not connected.
     */
    public AppHelper serviceBinder;

    /**
     * Receives the service's answers; null while not connected.
     */
    public Messenger callbacksMessenger;
}
