package android.support.v4.media;

/**
 * Holder of a media browser connection.
 */
public class MediaBrowserHolder {

    public MediaBrowserConnection connection;

    public MediaBrowserHolder(MediaBrowserConnection connection) {
        this.connection = connection;
    }
}
