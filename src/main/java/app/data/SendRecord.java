package app.data;

import androidx.lifecycle.e_2;

/**
 * Mutable holder; the int and long fields stay 0 until set.
 */
public final class SendRecord {
    public e_2 item;
    public int position;
    public int state;
    public long timestamp;
    public long cancelTime;
}
