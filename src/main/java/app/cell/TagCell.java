/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class TagCell
extends BaseCell {
    public TagCell(Context context) {
        super(context);
    }
}
