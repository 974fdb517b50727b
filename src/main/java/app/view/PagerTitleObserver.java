/*
 * Keeps a pager title strip in step with its adapter. On each data change it refreshes the titles
 * and then repositions them with the last known scroll offset, clamped so it is never negative.
 */
package app.view;

import android.database.DataSetObserver;

import androidx.viewpager.widget.PagerTitleStrip;

public final class PagerTitleObserver
extends DataSetObserver
implements PagerListener {
    public final PagerTitleStrip titleStrip;

    public PagerTitleObserver(PagerTitleStrip strip) {
        this.titleStrip = strip;
    }

    @Override
    public final void onChanged() {
        PagerTitleStrip pagerTitleStrip = this.titleStrip;
        // This throws a NullPointerException before any update if the strip has no pager.
        pagerTitleStrip.pager.getClass();
        pagerTitleStrip.updateText(0);
        float offset = pagerTitleStrip.lastKnownPositionOffset;
        // The negated test also catches NaN. For example, an offset of -0.3 or NaN becomes 0.
        if (!(offset >= 0.0f)) {
            offset = 0.0f;
        }
        pagerTitleStrip.pager.getClass();
        pagerTitleStrip.updateTextPositions(0, offset, true);
    }
}
