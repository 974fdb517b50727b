// Stands in for the layout params of AndroidX DrawerLayout (DrawerLayout.LayoutParams). The app
// names it by its binary name DrawerLayout$LayoutParams, so it is a top-level class here. Only the
// members the app uses, under the library's names; the code is our own.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

public class DrawerLayout$LayoutParams extends ViewGroup.MarginLayoutParams {

    /**
     * Gravity.LEFT/RIGHT (or START/END) for a drawer, Gravity.NO_GRAVITY for the content.
     */
    public int gravity = Gravity.NO_GRAVITY;

    /**
     * How far the drawer is open, 0 (closed) to 1 (open).
     */
    public float onScreen;

    /**
     * True while the drawer peeks out after an edge touch.
     */
    public boolean isPeeking;

    /**
     * Open-state flags; bit 1 is set once the drawer is fully open.
     */
    public int openState;

    public DrawerLayout$LayoutParams(int width, int height) {
        super(width, height);
    }

    public DrawerLayout$LayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, DrawerLayout.LAYOUT_ATTRS);
        gravity = a.getInt(0, Gravity.NO_GRAVITY);
        a.recycle();
    }

    public DrawerLayout$LayoutParams(ViewGroup.LayoutParams source) {
        super(source);
        if (source instanceof DrawerLayout$LayoutParams) {
            gravity = ((DrawerLayout$LayoutParams) source).gravity;
        }
    }
}
