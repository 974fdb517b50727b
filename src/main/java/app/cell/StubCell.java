package app.cell;

import android.content.Context;

/**
 * Bare cell with only the base background and focus redraw.
 */
public final class StubCell
extends BaseCell {
    public StubCell(Context context) {
        super(context);
    }
}
