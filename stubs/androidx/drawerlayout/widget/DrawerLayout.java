// Stands in for AndroidX DrawerLayout (androidx.drawerlayout.widget.DrawerLayout). Only the members
// the app uses, under the library's names; the code is our own: content fills the layout and a
// drawer child (layout gravity left or right) slides in from its edge by its open offset.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import androidx.customview.widget.ViewDragHelper;

public class DrawerLayout extends ViewGroup {

    /**
     * The styleable attributes read from a child's layout params: layout_gravity.
     */
    public static final int[] LAYOUT_ATTRS = {android.R.attr.layout_gravity};

    /**
     * Drag helpers of the left and the right drawer; set by whoever wires up dragging.
     */
    public ViewDragHelper leftDragger;
    public ViewDragHelper rightDragger;

    /**
     * Combined drag state of both drawers: 0 idle, 1 dragging, 2 settling.
     */
    public int drawerState;

    /**
     * True once the children got their cancel event for a peek.
     */
    public boolean childrenCanceledTouch;

    /**
     * The last window insets and whether they have a top inset.
     */
    public WindowInsets lastInsets;
    public boolean drawStatusBarBackground;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True when child is a drawer (has a left or right layout gravity).
     */
    public static boolean isDrawerView(View child) {
        int gravity = Gravity.getAbsoluteGravity(((DrawerLayout$LayoutParams) child.getLayoutParams()).gravity,
                child.getLayoutDirection());
        return (gravity & (Gravity.LEFT | Gravity.RIGHT)) != 0;
    }

    /**
     * True when drawer sits on the edge given by gravity.
     */
    public boolean checkDrawerViewAbsoluteGravity(View drawer, int gravity) {
        return (getDrawerViewAbsoluteGravity(drawer) & gravity) == gravity;
    }

    /**
     * The lock mode of drawer; drawers are never locked here.
     */
    public int getDrawerLockMode(View drawer) {
        return 0;
    }

    /**
     * The drawer on the edge given by gravity, or null.
     */
    public View findDrawerWithGravity(int gravity) {
        int absolute = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((getDrawerViewAbsoluteGravity(child) & Gravity.HORIZONTAL_GRAVITY_MASK) == absolute) {
                return child;
            }
        }
        return null;
    }

    /**
     * Closes drawer.
     */
    public void closeDrawer(View drawer) {
        DrawerLayout$LayoutParams lp = (DrawerLayout$LayoutParams) drawer.getLayoutParams();
        lp.onScreen = 0f;
        lp.openState = 0;
        updateChildrenImportantForAccessibility(drawer, false);
        requestLayout();
    }

    /**
     * Hides the other children from accessibility while drawer is open.
     */
    public void updateChildrenImportantForAccessibility(View drawer, boolean open) {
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
    public View findOpenDrawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && (((DrawerLayout$LayoutParams) child.getLayoutParams()).openState & 1) == 1) {
                return child;
            }
        }
        return null;
    }

    /**
     * The absolute layout gravity of drawer.
     */
    public int getDrawerViewAbsoluteGravity(View drawer) {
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
            if (!isDrawerView(child)) {
                child.layout(0, 0, width, b - t);
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int shown = (int) (childWidth * ((DrawerLayout$LayoutParams) child.getLayoutParams()).onScreen);
            int left = checkDrawerViewAbsoluteGravity(child, Gravity.LEFT) ? shown - childWidth : width - shown;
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
