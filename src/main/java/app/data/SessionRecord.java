/*
 * Plain record tying an AppHelper and a sender to a timestamp.
 */
package app.data;

import app.model.SenderInfo;

import app.core.AppHelper;

public final class SessionRecord {
    public AppHelper info;
    public long timestamp;
    public SenderInfo sender;
}
