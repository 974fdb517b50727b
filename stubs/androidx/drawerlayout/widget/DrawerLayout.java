// Stands in for AndroidX DrawerLayout (androidx.drawerlayout.widget.DrawerLayout). Only the members
// the app uses, under the short names it uses; the code is our own: content fills the layout and a
// drawer child (layout gravity left or right) slides in from its edge by its open offset.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import dragging.DragHelper;

public class DrawerLayout extends ViewGroup {

    /**
     * The styleable attributes read from a child's layout params: layout_gravity.
     */
    public static final int[] z = {android.R.attr.layout_gravity};

    /**
     * Drag helpers of the left and the right drawer; set by whoever wires up dragging.
     */
    public DragHelper f;
    public DragHelper g;

    /**
     * Combined drag state of both drawers: 0 idle, 1 dragging, 2 settling.
     */
    public int j;

    /**
     * True once the children got their cancel event for a peek.
     */
    public boolean q;

    /**
     * The last window insets and whether they have a top inset.
     */
    public WindowInsets u;
    public boolean v;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when child is a drawer (has a left or right layout gravity).
     */
    public static boolean j(View child) {
        int gravity = Gravity.getAbsoluteGravity(((DrawerLayout$LayoutParams) child.getLayoutParams()).gravity,
                child.getLayoutDirection());
        return (gravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    /**
     * True when drawer sits on the edge given by gravity.
     */
    public boolean a(View drawer, int gravity) {
        return (h(drawer) & gravity) == gravity;
    }

    /**
     * The lock mode of drawer; drawers are never locked here.
     */
    public int g(View drawer) {
        return 0;
    }

    /**
     * The drawer on the edge given by gravity, or null.
     */
    public View d(int gravity) {
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((h(child) & Gravity.HORIZONTAL_GRAVITY_MASK) == absolute) {
                return child;
            }
        }
        return null;
    }

    /**
     * Closes drawer.
     */
    public void b(View drawer) {
        DrawerLayout$LayoutParams lp = (DrawerLayout$LayoutParams) drawer.getLayoutParams();
        lp.b = 0f;
        lp.d = 0;
        m(drawer, false);
        requestLayout();
    }

    /**
     * Hides the other children from accessibility while drawer is open.
     */
    public void m(View drawer, boolean open) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != drawer) {
                child.setImportantForAccessibility(open ? View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS
                        : View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
    }

    /**
     * The open drawer, or null.
     */
    public View f() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (j(child) && (((DrawerLayout$LayoutParams) child.getLayoutParams()).d & 1) == 1) {
                return child;
            }
        }
        return null;
    }

    /**
     * The absolute layout gravity of drawer.
     */
    public int h(View drawer) {
        return Gravity.getAbsoluteGravity(((DrawerLayout$LayoutParams) drawer.getLayoutParams()).gravity,
                getLayoutDirection());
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
            View child = getChildAt(i);
            if (!j(child)) {
                child.layout(0, 0, width, b - t);
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int shown = (int) (childWidth * ((DrawerLayout$LayoutParams) child.getLayoutParams()).b);
            int left = a(child, Gravity.LEFT) ? shown - childWidth : width - shown;
            child.layout(left, 0, left + childWidth, b - t);
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new DrawerLayout$LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new DrawerLayout$LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new DrawerLayout$LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof DrawerLayout$LayoutParams;
    }
}
