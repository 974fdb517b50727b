/*
 * Message row that inflates message_cell and fills its parameter name and value labels. hideArrow,
 * and turning focusability off, swap BaseCell's selector for a plain background so the row no
 * longer looks tappable.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obmerex.mobile.R;

public final class MessageCell
extends BaseCell {
    public int type = 0;

    public MessageCell(Context context) {
        super(context);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if (inflater != null) {
            inflater.inflate(R.layout.message_cell, this);
        }
    }

    public final void hideArrow() {
        // GONE, so the arrow takes no space. The plain background replaces the selector.
        this.findViewById(R.id.arrow_img).setVisibility(View.GONE);
        this.setBackgroundResource(R.color.background_color);
    }

    @Override
    public final void setFocusable(boolean bl) {
        super.setFocusable(bl);
        if (!bl) {
            this.setBackgroundResource(R.color.background_color);
            this.setClickable(false);
        }
    }

    /**
     * The label is looked up on every call rather than cached.
     */
    public final void setParamName(String string) {
        ((TextView) this.findViewById(R.id.paramName)).setText((CharSequence) string);
    }

    /**
     * The label is looked up on every call rather than cached.
     */
    public final void setParams(String string) {
        ((TextView) this.findViewById(R.id.params)).setText((CharSequence) string);
    }
}
