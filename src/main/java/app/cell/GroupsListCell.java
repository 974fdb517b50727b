/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class GroupsListCell
extends BaseCell {
    public GroupsListCell(Context context) {
        super(context);
    }
}
