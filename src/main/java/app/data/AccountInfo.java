/*
 * Plain holder that pairs a DateTime with a label, a path and a url string.
 */
package app.data;

import app.util.DateTime;

public final class AccountInfo {
    public DateTime data;
    public String label;
    public String path;
    public String url;
}
