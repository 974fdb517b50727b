package app.data;

import contacts.ContactInfo;

/**
 * Mutable holder; all four fields stay null until assigned.
 */
public final class AccountInfo {
    public ContactInfo data;
    public String label;
    public String path;
    public String url;
}
