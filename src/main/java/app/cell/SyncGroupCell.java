/*
 * Bare cell that adds nothing to BaseCell; the constructor only passes the context up.
 */
package app.cell;

import android.content.Context;

public final class SyncGroupCell
extends BaseCell {
    public SyncGroupCell(Context context) {
        super(context);
    }
}
