/*
 * Abstract LinearLayout base for list rows. It gives every cell the cell_selector background and
 * redraws the cell whenever its focus changes, before passing the event on to the superclass.
 */
package app.cell;

import android.content.Context;
import android.graphics.Rect;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

public abstract class BaseCell
extends LinearLayout {
    public BaseCell(Context context) {
        super(context);
        // A subclass that later calls setBackgroundResource replaces this selector, as MessageCell
        // does.
        this.setBackgroundResource(R.drawable.cell_selector);
    }

    @Override
    public final void onFocusChanged(boolean bl, int n, Rect rect) {
        this.invalidate();
        super.onFocusChanged(bl, n, rect);
    }
}
