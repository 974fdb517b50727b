package androidx.lifecycle;

/**
 * The sender information a message goes out with: name, phone and e-mail, and whether the server
 * locks them against change.
 */
public final class e_2 {

    /**
     * True when the sender is locked (read-only).
     */
    public boolean a;

    /**
     * The sender's name.
     */
    public Object b;

    /**
     * The sender's phone.
     */
    public Object c;

    /**
     * The sender's e-mail.
     */
    public Object d;
}
