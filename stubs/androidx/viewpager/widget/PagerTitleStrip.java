// Stands in for AndroidX PagerTitleStrip (androidx.viewpager.widget.PagerTitleStrip). Only the
// members the app uses, under the library's names; the code is our own.
package androidx.viewpager.widget;

import android.content.Context;
import android.view.ViewGroup;

public class PagerTitleStrip extends ViewGroup {

    /**
     * The pager whose titles are shown.
     */
    public ViewPager pager;

    /**
     * Last page offset shown; negative until the first update.
     */
    public float lastKnownPositionOffset = -1f;

    public int position;

    public PagerTitleStrip(Context context) {
        super(context);
    }

    /**
     * Updates the titles for page currentItem.
     */
    public void updateText(int currentItem) {
        position = currentItem;
        requestLayout();
    }

    /**
     * Places the titles for page position scrolled by offset (0..1).
     */
    public void updateTextPositions(int position, float offset, boolean force) {
        if (force || position != this.position || offset != lastKnownPositionOffset) {
            this.position = position;
            lastKnownPositionOffset = offset;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
