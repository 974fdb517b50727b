/*
 * Footer row that inflates load_more_cell into itself and keeps a handle to its loading indicator.
 * The indicator starts hidden and is shown or hidden through setLoadingVisible.
 */
package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

public final class LoadingCell
extends BaseCell {
    public final LinearLayout loadingLayout;

    public LoadingCell(Context context) {
        super(context);
        // AbsListView layout params let the cell act as a full-width list row whose height fits
        // its content.
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if (inflater != null) {
            inflater.inflate(R.layout.load_more_cell, this);
        }
        // This lookup depends on the inflation above. Without it, the field is null and
        // setLoadingVisible cannot use it.
        this.loadingLayout = (LinearLayout)this.findViewById(R.id.loading_layout);
        this.setLoadingVisible(false);
    }

    public final void setLoadingVisible(boolean bl) {
        // INVISIBLE, not GONE, so the hidden indicator still keeps its space.
        int n = bl ? View.VISIBLE : View.INVISIBLE;
        this.loadingLayout.setVisibility(n);
    }
}
