/*
 * Header row that inflates priority_header_list and caches its title, colour indicator and colour
 * container views once in the constructor. It has no behaviour of its own; callers style it
 * through these fields.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.obmerex.mobile.R;

public final class PriorityHeaderCell
extends BaseCell {
    /**
     * Assigned only after inflation. If the inflater is unavailable, these lookups find nothing.
     */
    public final View containerView;
    public final View indicatorView;
    public final TextView titleView;

    public PriorityHeaderCell(Context context) {
        super(context);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if (inflater != null) {
            inflater.inflate(R.layout.priority_header_list, this);
        }
        this.titleView = (TextView)this.findViewById(R.id.list_header_title);
        this.indicatorView = this.findViewById(R.id.color_indicator);
        this.containerView = this.findViewById(R.id.color_container);
    }
}
