/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class ContactDetailsCell
extends BaseCell {
    public ContactDetailsCell(Context context) {
        super(context);
    }
}
