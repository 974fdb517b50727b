package app.data;

import app.model.ContactPointType;

public final class AlbumItem extends ListItem {
    public String text;

    /**
     * Always BLACKBERRY, regardless of text.
     */
    @Override
    public final ContactPointType getType() {
        return ContactPointType.BLACKBERRY;
    }

    @Override
    public final String getDisplayName() {
        return this.text;
    }
}
