/*
 * Contact point whose display name is the pin field unchanged, possibly null, and whose type never
 * varies.
 */
package app.data;

import app.model.ContactPointType;

public final class PinContactPoint extends ContactPoint {
    public String pin;

    /**
     * Always BLACKBERRY, regardless of text.
     */
    @Override
    public final ContactPointType getType() {
        return ContactPointType.BLACKBERRY;
    }

    @Override
    public final String getDisplayName() {
        return this.pin;
    }
}
