/*
 * Drives dragging of one DrawerLayout drawer through ViewDragHelper for a fixed gravity. The
 * helper asks canCaptureView and onEdgeTouched which drawer to grab and clamps its position on
 * each move. Each position change is turned into an open fraction stored in the layout params'
 * onScreen. On release, the drawer settles fully open or fully closed by velocity and that
 * fraction. When dragging stops, onViewDragStateChanged commits the open flag, accessibility
 * importance and the combined drawer state. dragHelper must be assigned before touch events
 * arrive, because several callbacks use it.
 */
package drawer;

import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout$LayoutParams;

import androidx.customview.widget.ViewDragHelper;
import app.sync.ActionRunnable;

public final class DrawerDragCallback extends ViewDragHelper.Callback {
    public final int gravity;
    public ViewDragHelper dragHelper;
    public final DrawerLayout drawer;
    public final ActionRunnable peekRunnable;

    public DrawerDragCallback(DrawerLayout drawerLayout, int gravity) {
        this.drawer = drawerLayout;
        // peekRunnable is built with the code 4 and this callback; onEdgeDragStarted posts it.
        this.peekRunnable = new ActionRunnable(4, this);
        this.gravity = gravity;
    }

    @Override
    public final boolean canCaptureView(View view) {
        DrawerLayout drawerLayout = this.drawer;
        drawerLayout.getClass();
        // Only a drawer child on this callback's side whose lock mode is 0 can be captured.
        return DrawerLayout.isDrawerView(view) && drawerLayout.checkDrawerViewAbsoluteGravity(view, this.gravity) && drawerLayout.getDrawerLockMode(view) == 0;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        DrawerLayout drawerLayout = this.drawer;
        if (drawerLayout.checkDrawerViewAbsoluteGravity(view, Gravity.LEFT)) {
            // Left drawer: left ranges from -width (hidden) to 0 (fully shown); with width 300,
            // left -400 becomes -300 and left 20 becomes 0.
            return Math.max(-view.getWidth(), Math.min(left, 0));
        }
        int width = drawerLayout.getWidth();
        // Right drawer: left ranges from the parent width minus the drawer width up to the parent
        // width; a parent of 1080 and a drawer of 300 give 780 to 1080.
        return Math.max(width - view.getWidth(), Math.min(left, width));
    }

    @Override
    public final int clampViewPositionVertical(View view) {
        // Returning the current top locks vertical motion.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        this.drawer.getClass();
        // Drawer children report their width as the horizontal range; every other child reports 0.
        if (DrawerLayout.isDrawerView(view)) {
            return view.getWidth();
        }
        return 0;
    }

    @Override
    public final void onEdgeDragStarted() {
        ActionRunnable runnable = this.peekRunnable;
        DrawerLayout drawerLayout = this.drawer;
        // Posts peekRunnable on the drawer after 160 ms.
        drawerLayout.postDelayed(runnable, 160L);
    }

    @Override
    public final void onEdgeTouched(int edgeFlags, int pointerId) {
        View drawerView;
        DrawerLayout drawerLayout = this.drawer;
        // Edge flag bit 1 selects the left drawer; any other edge selects the right drawer.
        if ((edgeFlags & 1) == 1) {
            drawerView = drawerLayout.findDrawerWithGravity(Gravity.LEFT);
        } else {
            drawerView = drawerLayout.findDrawerWithGravity(Gravity.RIGHT);
        }
        // Captures only an unlocked drawer, and passes pointerId so the helper follows that
        // finger.
        if (drawerView != null && drawerLayout.getDrawerLockMode(drawerView) == 0) {
            this.dragHelper.captureChildView(drawerView, pointerId);
        }
    }

    @Override
    public final void onViewCaptured(View view) {
        ((DrawerLayout$LayoutParams) view.getLayoutParams()).isPeeking = false;
        // After peeking is cleared above, the drawer on the opposite side is closed so that only
        // one drawer is open at a time.
        int otherGravity = Gravity.LEFT;
        if (this.gravity == Gravity.LEFT) {
            otherGravity = Gravity.RIGHT;
        }
        DrawerLayout drawerLayout = this.drawer;
        View otherDrawer = drawerLayout.findDrawerWithGravity(otherGravity);
        if (otherDrawer != null) {
            drawerLayout.closeDrawer(otherDrawer);
        }
    }

    @Override
    public final void onViewDragStateChanged(int dragState) {
        View view = this.dragHelper.capturedView;
        DrawerLayout drawerLayout = this.drawer;
        int firstState = drawerLayout.leftDragger.dragState;
        int secondState = drawerLayout.rightDragger.dragState;
        // Combines both draggers: 1 if either is in state 1, else 2 if either is in state 2, else
        // 0; left 0 and right 2 give 2.
        int newState = 1;
        if (!(firstState == 1 || secondState == 1)) {
            newState = 2;
            if (!(firstState == 2 || secondState == 2)) {
                newState = 0;
            }
        }
        // Only once dragging stops (state 0) is a fully closed or fully open offset committed; the
        // flag check sends the window-state event once per change.
        if (view != null && dragState == 0) {
            // onScreen is the open fraction set by onViewPositionChanged; only exactly 0 or
            // exactly 1 changes the open flag.
            float offset = ((DrawerLayout$LayoutParams) view.getLayoutParams()).onScreen;
            if (offset == 0.0f) {
                DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
                if ((layoutParams.openState & 1) == 1) {
                    layoutParams.openState = 0;
                    // When the drawer closes, its children become unimportant for accessibility,
                    // and the event is sent from the root view.
                    drawerLayout.updateChildrenImportantForAccessibility(view, false);
                    if (drawerLayout.hasWindowFocus()) {
                        View rootView = drawerLayout.getRootView();
                        if (rootView != null) {
                            rootView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                        }
                    }
                }
            } else if (offset == 1.0f) {
                DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
                if ((layoutParams.openState & 1) == 0) {
                    layoutParams.openState = 1;
                    // When the drawer opens, its children become important for accessibility, and
                    // the event is sent from the drawer itself.
                    drawerLayout.updateChildrenImportantForAccessibility(view, true);
                    if (drawerLayout.hasWindowFocus()) {
                        drawerLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
                    }
                }
            }
        }
        // drawerState is written only when the combined value differs from the current one.
        if (newState != drawerLayout.drawerState) {
            drawerLayout.drawerState = newState;
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left) {
        float visibleWidth;
        int width = view.getWidth();
        DrawerLayout drawerLayout = this.drawer;
        if (drawerLayout.checkDrawerViewAbsoluteGravity(view, Gravity.LEFT)) {
            // Left drawer: the visible width is left plus width; with width 300 and left -150 that
            // is 150, giving an offset of 0.5.
            visibleWidth = (float) (left + width);
        } else {
            // Right drawer: the visible width is the parent width minus left; 1080 - 930 = 150 of
            // a 300-wide drawer gives 0.5.
            visibleWidth = (float) (drawerLayout.getWidth() - left);
        }
        float offset = visibleWidth / ((float) width);
        DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
        if (offset != layoutParams.onScreen) {
            layoutParams.onScreen = offset;
        }
        // A drawer fully off screen (offset 0) is made INVISIBLE, any visible part makes it
        // VISIBLE, and the layout is then redrawn.
        view.setVisibility(offset == 0.0f ? View.INVISIBLE : View.VISIBLE);
        drawerLayout.invalidate();
    }

    @Override
    public final void onViewReleased(View view, float xVelocity) {
        int left;
        DrawerLayout drawerLayout = this.drawer;
        drawerLayout.getClass();
        float offset = ((DrawerLayout$LayoutParams) view.getLayoutParams()).onScreen;
        int width = view.getWidth();
        if (drawerLayout.checkDrawerViewAbsoluteGravity(view, Gravity.LEFT)) {
            // Left drawer opens on a rightward fling, or with zero velocity when more than half is
            // shown; otherwise its target is -width.
            if (xVelocity > 0.0f || (xVelocity == 0.0f && offset > 0.5f)) {
                left = 0;
            } else {
                left = -width;
            }
        } else {
            // Right drawer target starts at the parent width (closed) and moves in by width on a
            // leftward fling or when more than half is shown.
            left = drawerLayout.getWidth();
            if (xVelocity < 0.0f || (xVelocity == 0.0f && offset > 0.5f)) {
                left -= width;
            }
        }
        // Settles only horizontally by keeping the current top, then asks for a redraw.
        this.dragHelper.settleCapturedViewAt(left, view.getTop());
        drawerLayout.invalidate();
    }
}
