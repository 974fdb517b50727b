// Stands in for AndroidX ViewPager (androidx.viewpager.widget.ViewPager). Only the members the app
// calls, under the library's names where it has them; the code is our own: one page per child, side by side.
package androidx.viewpager.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    public int currentItem;

    public ViewPager(Context context) {
        super(context);
    }

    /**
     * Shows page item.
     */
    public void setCurrentItem(int item) {
        currentItem = Math.max(0, item);
        requestLayout();
    }

    /**
     * Moves one page forward or back; false when there is no page that way.
     */
    public boolean movePage(boolean forward) {
        int next = forward ? currentItem + 1 : currentItem - 1;
        if (next < 0 || next >= getChildCount()) {
            return false;
        }
        setCurrentItem(next);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            int left = (i - currentItem) * width;
            getChildAt(i).layout(left, 0, left + width, b - t);
        }
    }
}
