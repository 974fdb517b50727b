/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class GwbResponseCell
extends BaseCell {
    public GwbResponseCell(Context context) {
        super(context);
    }
}
