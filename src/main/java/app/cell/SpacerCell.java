package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class SpacerCell
extends BaseCell {
    public SpacerCell(Context context) {
        super(context);
    }
}
