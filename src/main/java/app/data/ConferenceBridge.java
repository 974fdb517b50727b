package app.data;

import java.util.Vector;

/**
 * items starts null, unlike Recipient.contactPoints, so assign a Vector before use.
 */
public final class ConferenceBridge {
    public boolean active;
    public long duration;
    public Vector items;
    public boolean loaded;
    public String phone;
}
