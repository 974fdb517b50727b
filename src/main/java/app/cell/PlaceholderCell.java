package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class PlaceholderCell
extends BaseCell {
    public PlaceholderCell(Context context) {
        super(context);
    }
}
