/*
 * Row with four text view slots. The constructor leaves all of them null, so callers assign them
 * before use.
 */
package app.cell;

import android.content.Context;
import android.widget.TextView;

public final class DetailCell
extends BaseCell {
    public TextView firstText;
    public TextView fourthText;
    public TextView secondText;
    public TextView thirdText;

    public DetailCell(Context context) {
        super(context);
    }
}
