/*
 * BaseCell subclass with no behaviour beyond the selector background it inherits.
 */
package app.cell;

import android.content.Context;

public final class DeviceCell
extends BaseCell {
    public DeviceCell(Context context) {
        super(context);
    }
}
