package app.model;

/**
 * The sender information a message goes out with: name, phone and e-mail, and whether the server
 * locks them against change.
 */
public final class SenderInfo {

    /**
     * True when the sender is locked (read-only).
     */
    public boolean locked;

    /**
     * The sender's name.
     */
    public String name;

    /**
     * The sender's phone.
     */
    public String phone;

    /**
     * The sender's e-mail.
     */
    public String email;
}
