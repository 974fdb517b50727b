package app.data;

import app.util.ContactInfo;

/**
 * Mutable holder; all four fields stay null until assigned.
 */
public final class AccountInfo {
    public ContactInfo data;
    public String label;
    public String path;
    public String url;
}
