/*
 * Base for contact points; each subclass supplies its own type and the text shown for it.
 */
package app.data;

import app.model.ContactPointType;

public abstract class ContactPoint {
    public String label;
    public long id;

    public abstract String getDisplayName();

    public abstract ContactPointType getType();
}
