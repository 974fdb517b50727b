package android.support.v4.media;

import app.core.ContextHolder;

/**
 * Connection callback of a media browser; holds what it reports to.
 */
public class d_2 {

    public final ContextHolder a;

    public d_2(ContextHolder holder) {
        this.a = holder;
    }
}
