/*
 * Accessibility delegate for either a DrawerLayout (type 0) or a ViewPager (type 1); the
 * constructor that runs sets type and it never changes. Each override branches on type. The drawer
 * path reports the DrawerLayout class name, strips focus from its node and consumes window-state
 * events. The pager path reports the ViewPager class name, marks node and event not scrollable,
 * and declines scroll actions. Other calls go to the base class or its DEFAULT_DELEGATE.
 */
package drawer;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import accessibility.NodeAction;
import accessibility.NodeInfo;

public final class LayoutAccessibilityDelegate extends compat.BaseAccessibilityDelegate {
    public final ViewGroup host;
    public final int type;

    /**
     * Drawer constructor: type 0 sends every override down its DrawerLayout branch.
     */
    public LayoutAccessibilityDelegate(DrawerLayout drawerLayout) {
        super();
        this.type = 0;
        this.host = drawerLayout;
        new Rect();
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfo nodeInfo) {
        // Pager branch: the default node info comes first, then the ViewPager class name and
        // scrollable false.
        if (this.type != 0) {
            AccessibilityNodeInfo accessibilityNodeInfo = nodeInfo.info;
            compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo);
            accessibilityNodeInfo.setClassName(ViewPager.class.getName());
            ViewPager viewPager = (ViewPager) this.host;
            viewPager.getClass();
            accessibilityNodeInfo.setScrollable(false);
            viewPager.getClass();
            return;
        }
        AccessibilityNodeInfo info = nodeInfo.info;
        compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(view, info);
        info.setClassName(DrawerLayout.class.getName());
        // The drawer node reports itself as neither focusable nor focused, and loses its focus and
        // clear-focus actions.
        info.setFocusable(false);
        info.setFocused(false);
        info.removeAction(NodeAction.FOCUS.action);
        info.removeAction(NodeAction.CLEAR_FOCUS.action);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        if (this.type != 0) {
            // Pager events go through the superclass, then carry the ViewPager class name and
            // scrollable false.
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
            accessibilityEvent.setClassName(ViewPager.class.getName());
            ViewPager viewPager = (ViewPager) this.host;
            viewPager.getClass();
            accessibilityEvent.setScrollable(false);
            if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED) {
                viewPager.getClass();
                return;
            }
            return;
        }
        // Drawer events go through the superclass first, then take the DrawerLayout class name.
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(DrawerLayout.class.getName());
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        DrawerLayout drawerLayout;
        if (this.type != 0) {
            // The pager uses the superclass population unchanged.
            return super.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
        // Window state changes are consumed here; the drawer's gravity is only computed
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            accessibilityEvent.getText();
            drawerLayout = (DrawerLayout) this.host;
            View drawerView = drawerLayout.findOpenDrawer();
            if (drawerView != null) {
                int gravity = drawerLayout.getDrawerViewAbsoluteGravity(drawerView);
                drawerLayout.getClass();
                Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection());
            }
            // Returning true reports the event as handled, even when no drawer is open.
            return true;
        }
        // Other event types go to the default delegate.
        return compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        // The pager defers to the superclass, and the drawer defers to the default delegate.
        if (this.type != 0) {
            return super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
        return compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // This tests type != 1, so the drawer (type 0) takes the superclass path here.
        if (this.type != 1) {
            return super.performAccessibilityAction(view, action, bundle);
        }
        // The pager first tries the default delegate; any action it handles returns true.
        if (compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        ViewPager viewPager = (ViewPager) this.host;
        // All paths here return false.
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) {
            viewPager.getClass();
            return false;
        } else if (action != AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) {
            return false;
        } else {
            viewPager.getClass();
            return false;
        }
    }

    /**
     * Pager constructor sets type 1 and keeps the pager as host, which the pager branches cast
     * back to ViewPager.
     */
    public LayoutAccessibilityDelegate(ViewPager viewPager) {
        super();
        this.type = 1;
        this.host = viewPager;
    }
}
