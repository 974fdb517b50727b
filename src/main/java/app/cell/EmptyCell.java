package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class EmptyCell
extends BaseCell {
    public EmptyCell(Context context) {
        super(context);
    }
}
