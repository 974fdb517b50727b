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
        // getClass() fails fast with a NullPointerException when the strip has no pager.
        pagerTitleStrip.a.getClass();
        pagerTitleStrip.c(0);
        float f = pagerTitleStrip.f;
        // The negated test also catches NaN, so any negative or NaN value becomes 0.
        if (!(f >= 0.0f)) {
            f = 0.0f;
        }
        pagerTitleStrip.a.getClass();
        pagerTitleStrip.d(0, f, true);
    }
}
