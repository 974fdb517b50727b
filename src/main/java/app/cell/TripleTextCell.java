/*
 * Row with three text view slots that stay null until a caller assigns them.
 */
package app.cell;

import android.content.Context;
import android.widget.TextView;

public final class TripleTextCell
extends BaseCell {
    public TextView firstText;
    public TextView secondText;
    public TextView thirdText;

    public TripleTextCell(Context context) {
        super(context);
    }
}
