/*
 * Click listener bound to a pager tab strip. It moves the strip's pager by calling
 * movePage(false), and the mode chosen at construction selects the switch branch.
 */
package app.view;

import android.view.View;

import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

public final class TabStripClickListener
implements View.OnClickListener {
    public final int mode;
    public final PagerTabStrip tabStrip;

    public TabStripClickListener(PagerTabStrip strip, int mode) {
        // Mode 0 has its own case, and every other value takes the default branch.
        this.mode = mode;
        this.tabStrip = strip;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                ViewPager pager = this.tabStrip.pager;
                // This throws a NullPointerException before the move if the strip has no pager.
                pager.getClass();
                pager.movePage(false);
                return;
            }
            default: {
                ViewPager pager = this.tabStrip.pager;
                // Same null check as in the mode-0 branch, before the same movePage(false) call.
                pager.getClass();
                pager.movePage(false);
                return;
            }
        }
    }
}
