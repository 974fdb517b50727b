/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class ContactListCell
extends BaseCell {
    public ContactListCell(Context context) {
        super(context);
    }
}
