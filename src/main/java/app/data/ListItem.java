package app.data;

import app.model.ContactPointType;

/**
 * Each subclass returns one fixed ContactPointType, whatever its fields hold.
 */
public abstract class ListItem {
    public String key;
    public long id;

    public abstract String getDisplayName();

    public abstract ContactPointType getType();
}
