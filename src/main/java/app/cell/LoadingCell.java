package app.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

public final class LoadingCell
extends BaseCell {
    public final LinearLayout loadingLayout;

    public LoadingCell(Context context) {
        super(context);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
        this.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        if (inflater != null) {
            inflater.inflate(R.layout.load_more_cell, this);
        }
        this.loadingLayout = (LinearLayout)this.findViewById(R.id.loading_layout);
        this.setLoadingVisible(false);
    }

    public final void setLoadingVisible(boolean bl) {
        // INVISIBLE, not GONE, so the hidden indicator still keeps its space.
        int n = bl ? View.VISIBLE : View.INVISIBLE;
        this.loadingLayout.setVisibility(n);
    }
}
