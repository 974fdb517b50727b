/*
 * Contact seen as a Displayable: getName gives displayName and getLabel gives the id.
 */
package app.data;

import app.model.Displayable;

public final class Contact implements Displayable {
    public String displayName;
    public String id;

    @Override
    public final String getName() {
        return this.displayName;
    }

    @Override
    public final String getLabel() {
        return this.id;
    }
}
