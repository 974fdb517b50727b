/*
 * Email contact point that is always typed EMAIL and shown as its bare address.
 */
package app.data;

import app.model.ContactPointType;

public final class EmailContactPoint extends ContactPoint {
    public String address;

    @Override
    public final ContactPointType getType() {
        return ContactPointType.EMAIL;
    }

    @Override
    public final String getDisplayName() {
        return this.address;
    }
}
