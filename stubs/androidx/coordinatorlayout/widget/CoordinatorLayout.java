// Stands in for AndroidX CoordinatorLayout (androidx.coordinatorlayout.widget.CoordinatorLayout).
// Only the members the app uses; the code is our own: every child fills the layout.
package androidx.coordinatorlayout.widget;

import android.content.Context;
import android.view.ViewGroup;

import app.insets.WindowInsetsWrapper;

public class CoordinatorLayout extends ViewGroup {

    public WindowInsetsWrapper mLastInsets;
    public boolean mDrawStatusBarBackground;

    public CoordinatorLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
