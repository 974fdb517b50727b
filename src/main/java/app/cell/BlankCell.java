package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class BlankCell
extends BaseCell {
    public BlankCell(Context context) {
        super(context);
    }
}
