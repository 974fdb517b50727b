package app.data;

import androidx.lifecycle.e_2;

import app.core.AppHelper;

/**
 * Plain holder with public fields; nothing is set or checked on construction.
 */
public final class SessionRecord {
    public AppHelper info;
    public long timestamp;
    public e_2 owner;
}
