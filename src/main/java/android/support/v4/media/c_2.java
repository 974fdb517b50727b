package android.support.v4.media;

/**
 * Holder of a media browser connection.
 */
public class c_2 {

    public b_2 a;

    public c_2(b_2 connection) {
        this.a = connection;
    }
}
