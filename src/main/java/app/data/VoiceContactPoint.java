package app.data;

import app.model.ContactPointType;

public final class VoiceContactPoint extends ContactPoint {
    public long countryId;
    public String number;
    public String prefix;
    public long cascadeOrder;

    @Override
    public final ContactPointType getType() {
        return ContactPointType.VOICE;
    }

    /**
     * Same format as TextMessageContactPoint; cascadeOrder and countryId play no part here.
     */
    @Override
    public final String getDisplayName() {
        return "+" + this.prefix + this.number;
    }
}
