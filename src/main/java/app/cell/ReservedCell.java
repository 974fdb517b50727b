package app.cell;

import android.content.Context;

public final class ReservedCell
extends BaseCell {
    public ReservedCell(Context context) {
        super(context);
    }
}
