/*
 * Recipient seen as ItemInfo: getTimestamp gives the numeric id, getLabel the first name and
 * getValue the last name; contactPoints starts as an empty Vector.
 */
package app.data;

import java.util.Vector;

import app.model.ItemInfo;

public final class Recipient implements ItemInfo {
    public long id;
    public String firstName;
    public String lastName;
    public Vector contactPoints = new Vector();

    @Override
    public final long getTimestamp() {
        return this.id;
    }

    @Override
    public final String getLabel() {
        return this.firstName;
    }

    @Override
    public final String getValue() {
        return this.lastName;
    }
}
