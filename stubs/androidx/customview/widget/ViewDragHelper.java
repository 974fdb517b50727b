// Stands in for AndroidX ViewDragHelper (androidx.customview.widget.ViewDragHelper) and its Callback.
// Only the members the app uses, under the library's names where it has them; the code is our own:
// a settle moves the view at once, without animation.
package androidx.customview.widget;

import android.view.View;
import android.view.ViewGroup;

public class ViewDragHelper {

    /**
     * Drag state: 0 idle, 1 dragging, 2 settling.
     */
    public int dragState;

    /**
     * Size of the touch edge in pixels (20 dp).
     */
    public int edgeSize;

    /**
     * The view being dragged, or null.
     */
    public View capturedView;

    public final ViewGroup parent;
    public final Callback callback;

    public ViewDragHelper(ViewGroup parent, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        this.edgeSize = (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Starts dragging child.
     */
    public void captureChildView(View child, int pointerId) {
        capturedView = child;
        callback.onViewCaptured(child);
        setDragState(1);
    }

    /**
     * Moves the captured view to left/top and ends the drag; false when nothing is captured.
     */
    public boolean settleCapturedViewAt(int left, int top) {
        if (capturedView == null) {
            return false;
        }
        return smoothSlideViewTo(capturedView, left, top);
    }

    /**
     * Moves child to left/top.
     */
    public boolean smoothSlideViewTo(View child, int left, int top) {
        capturedView = child;
        child.offsetLeftAndRight(left - child.getLeft());
        child.offsetTopAndBottom(top - child.getTop());
        callback.onViewPositionChanged(child, left);
        setDragState(0);
        return true;
    }

    private void setDragState(int state) {
        if (dragState != state) {
            dragState = state;
            callback.onViewDragStateChanged(state);
        }
        if (state == 0) {
            capturedView = null;
        }
    }

    /**
     * The drag callback (ViewDragHelper.Callback). Each method does nothing, refuses or keeps the
     * view where it is by default.
     */
    public abstract static class Callback {

        public boolean canCaptureView(View child) {
            return false;
        }

        public int clampViewPositionHorizontal(View child, int left) {
            return child.getLeft();
        }

        public int clampViewPositionVertical(View child) {
            return child.getTop();
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public void onEdgeDragStarted() {
        }

        public void onEdgeTouched(int edgeFlags, int pointerId) {
        }

        public void onViewCaptured(View capturedChild) {
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left) {
        }

        public void onViewReleased(View releasedChild, float xVelocity) {
        }
    }
}
