package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class FillerCell
extends BaseCell {
    public FillerCell(Context context) {
        super(context);
    }
}
