/*
 * Row with title and subtitle slots that stay null until a caller assigns them.
 */
package app.cell;

import android.content.Context;
import android.widget.TextView;

public final class TwoLineCell
extends BaseCell {
    public TextView subtitleView;
    public TextView titleView;

    public TwoLineCell(Context context) {
        super(context);
    }
}
