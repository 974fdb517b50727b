/*
 * Plain record of one send: sender, position, state, timestamp and cancel time.
 */
package app.data;

import app.model.SenderInfo;

public final class SendRecord {
    public SenderInfo sender;
    public int position;
    public int state;
    public long timestamp;
    public long cancelTime;
}
