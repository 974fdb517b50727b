/*
 * Text-message contact point typed TEXT_MESSAGE, shown as a plus sign, then prefix, then number;
 * prefix 44 and number 123 give +44123.
 */
package app.data;

import app.model.ContactPointType;

public final class TextMessageContactPoint extends ContactPoint {
    public String carrier;
    public String number;
    public String prefix;

    @Override
    public final ContactPointType getType() {
        return ContactPointType.TEXT_MESSAGE;
    }

    @Override
    public final String getDisplayName() {
        return "+" + this.prefix + this.number;
    }
}
