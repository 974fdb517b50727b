package android.support.v4.media;

import app.core.ContextHolder;

/**
 * Connection callback of a media browser; holds what it reports to.
 */
public class ConnectionCallback {

    public final ContextHolder holder;

    public ConnectionCallback(ContextHolder holder) {
        this.holder = holder;
    }
}
