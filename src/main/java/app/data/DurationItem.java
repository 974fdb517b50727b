package app.data;

import app.model.ContactPointType;

public final class DurationItem extends ListItem {
    public long end;
    public String number;
    public String prefix;
    public long start;

    @Override
    public final ContactPointType getType() {
        return ContactPointType.VOICE;
    }

    /**
     * Same format as NumberItem; start and end play no part here.
     */
    @Override
    public final String getDisplayName() {
        return "+" + this.prefix + this.number;
    }
}
