package drawer;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.drawerlayout.widget.DrawerLayout$LayoutParams;

import dragging.DragHelper.AppState;
import app.sync.ActionRunnable;

/**
 * Drag callback for one edge; gravity 3 and 5 are Gravity.LEFT and Gravity.RIGHT.
 */
public final class DrawerDragCallback extends AppState {
    public final int gravity;
    public dragging.DragHelper dragHelper;
    public final DrawerLayout drawer;
    public final ActionRunnable peekRunnable;

    public DrawerDragCallback(DrawerLayout drawerLayout, int gravity) {
        this.drawer = drawerLayout;
        this.peekRunnable = new ActionRunnable(4, this);
        this.gravity = gravity;
    }

    @Override
    public final boolean canCaptureView(View view) {
        DrawerLayout drawerLayout = this.drawer;
        drawerLayout.getClass();
        return DrawerLayout.j(view) && drawerLayout.a(view, this.gravity) && drawerLayout.g(view) == 0;
    }

    @Override
    public final int clampViewPositionHorizontal(View view, int left) {
        DrawerLayout drawerLayout = this.drawer;
        if (drawerLayout.a(view, 3)) {
            // In this branch left stays in [-viewWidth, 0]; with width 300, -400 becomes -300 and
            // 20 becomes 0.
            return Math.max(-view.getWidth(), Math.min(left, 0));
        }
        int width = drawerLayout.getWidth();
        // Otherwise left stays in [parentWidth - viewWidth, parentWidth]; parent 1080 and view 300
        // give [780, 1080].
        return Math.max(width - view.getWidth(), Math.min(left, width));
    }

    @Override
    public final int clampViewPositionVertical(View view) {
        // Vertical movement is locked, so the view keeps its current top.
        return view.getTop();
    }

    @Override
    public final int getViewHorizontalDragRange(View view) {
        this.drawer.getClass();
        if (DrawerLayout.j(view)) {
            return view.getWidth();
        }
        return 0;
    }

    @Override
    public final void onEdgeDragStarted() {
        ActionRunnable runnable = this.peekRunnable;
        DrawerLayout drawerLayout = this.drawer;
        // The peek task runs on the UI thread 160 ms after an edge drag starts.
        drawerLayout.postDelayed(runnable, 160L);
    }

    @Override
    public final void onEdgeTouched(int edgeFlags, int pointerId) {
        View drawerView;
        DrawerLayout drawerLayout = this.drawer;
        // Bit 1 set picks the gravity 3 drawer; any other edge picks the gravity 5 one.
        if ((edgeFlags & 1) == 1) {
            drawerView = drawerLayout.d(3);
        } else {
            drawerView = drawerLayout.d(5);
        }
        if (drawerView != null && drawerLayout.g(drawerView) == 0) {
            this.dragHelper.captureView(drawerView, pointerId);
        }
    }

    @Override
    public final void onViewCaptured(View view) {
        ((DrawerLayout$LayoutParams) view.getLayoutParams()).c = false;
        // The opposite gravity, 5 for 3 and 3 for anything else, selects the other drawer.
        int otherGravity = 3;
        if (this.gravity == 3) {
            otherGravity = 5;
        }
        DrawerLayout drawerLayout = this.drawer;
        View otherDrawer = drawerLayout.d(otherGravity);
        if (otherDrawer != null) {
            drawerLayout.b(otherDrawer);
        }
    }

    @Override
    public final void onViewDragStateChanged(int dragState) {
        View view = this.dragHelper.capturedView;
        DrawerLayout drawerLayout = this.drawer;
        // Combined state is 1 if either side reports 1, else 2 if either reports 2, else 0; states
        // 2 and 1 give 1.
        int firstState = drawerLayout.f.a;
        int secondState = drawerLayout.g.a;
        int newState = 1;
        if (!(firstState == 1 || secondState == 1)) {
            newState = 2;
            if (!(firstState == 2 || secondState == 2)) {
                newState = 0;
            }
        }
        // Only once dragging stops (state 0) is a fully closed or fully open offset committed; the
        // flag check sends event 32 once per change.
        if (view != null && dragState == 0) {
            float offset = ((DrawerLayout$LayoutParams) view.getLayoutParams()).b;
            if (offset == 0.0f) {
                DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
                if ((layoutParams.d & 1) == 1) {
                    layoutParams.d = 0;
                    drawerLayout.m(view, false);
                    if (drawerLayout.hasWindowFocus()) {
                        View rootView = drawerLayout.getRootView();
                        if (rootView != null) {
                            rootView.sendAccessibilityEvent(32);
                        }
                    }
                }
            } else if (offset == 1.0f) {
                DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
                if ((layoutParams.d & 1) == 0) {
                    layoutParams.d = 1;
                    drawerLayout.m(view, true);
                    if (drawerLayout.hasWindowFocus()) {
                        drawerLayout.sendAccessibilityEvent(32);
                    }
                }
            }
        }
        if (newState != drawerLayout.j) {
            drawerLayout.j = newState;
        }
    }

    @Override
    public final void onViewPositionChanged(View view, int left) {
        float visibleWidth;
        int width = view.getWidth();
        DrawerLayout drawerLayout = this.drawer;
        if (drawerLayout.a(view, 3)) {
            // In this branch the visible part is left + width; left -100 with width 300 gives 200,
            // offset about 0.67.
            visibleWidth = (float) (left + width);
        } else {
            // Otherwise parent width minus left; 1080 - 880 gives 200.
            visibleWidth = (float) (drawerLayout.getWidth() - left);
        }
        // A zero-width view makes this NaN or infinite instead of throwing.
        float offset = visibleWidth / ((float) width);
        DrawerLayout$LayoutParams layoutParams = (DrawerLayout$LayoutParams) view.getLayoutParams();
        if (offset != layoutParams.b) {
            layoutParams.b = offset;
        }
        // 4 is View.INVISIBLE and 0 is View.VISIBLE, so a fully hidden drawer stops drawing.
        view.setVisibility(offset == 0.0f ? 4 : 0);
        drawerLayout.invalidate();
    }

    @Override
    public final void onViewReleased(View view, float xVelocity) {
        int left;
        DrawerLayout drawerLayout = this.drawer;
        drawerLayout.getClass();
        float offset = ((DrawerLayout$LayoutParams) view.getLayoutParams()).b;
        int width = view.getWidth();
        if (drawerLayout.a(view, 3)) {
            // Velocity decides first; with none, an offset over 0.5 settles open at 0, otherwise
            // closed at -width.
            if (xVelocity > 0.0f || (xVelocity == 0.0f && offset > 0.5f)) {
                left = 0;
            } else {
                left = -width;
            }
        } else {
            left = drawerLayout.getWidth();
            // Mirrored: negative velocity opens; parent 1080 and width 300 settle at 780 open or
            // 1080 closed.
            if (xVelocity < 0.0f || (xVelocity == 0.0f && offset > 0.5f)) {
                left -= width;
            }
        }
        // Settles toward the chosen left and keeps the current top.
        this.dragHelper.settleAt(left, view.getTop());
        drawerLayout.invalidate();
    }
}
