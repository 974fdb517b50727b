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

/**
 * One delegate serves two hosts: type 0 for a DrawerLayout and type 1 for a ViewPager, fixed by
 * which constructor is used.
 */
public final class LayoutAccessibilityDelegate extends compat.BaseAccessibilityDelegate {
    public final ViewGroup host;
    public final int type;

    /**
     * DrawerLayout host, so every override takes its type 0 path.
     */
    public LayoutAccessibilityDelegate(DrawerLayout drawerLayout) {
        super();
        this.type = 0;
        this.host = drawerLayout;
        new Rect();
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View view, NodeInfo nodeInfo) {
        // ViewPager host: the node is reported as a ViewPager that is not scrollable.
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
        AccessibilityNodeInfo accessibilityNodeInfo2 = nodeInfo.info;
        compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(view, accessibilityNodeInfo2);
        accessibilityNodeInfo2.setClassName(DrawerLayout.class.getName());
        // The drawer container is never focusable, so its focus and clear-focus actions are
        // removed as well.
        accessibilityNodeInfo2.setFocusable(false);
        accessibilityNodeInfo2.setFocused(false);
        accessibilityNodeInfo2.removeAction(NodeAction.FOCUS.action);
        accessibilityNodeInfo2.removeAction(NodeAction.CLEAR_FOCUS.action);
    }

    @Override
    public final void onInitializeAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        if (this.type != 0) {
            super.onInitializeAccessibilityEvent(view, accessibilityEvent);
            accessibilityEvent.setClassName(ViewPager.class.getName());
            ViewPager viewPager = (ViewPager) this.host;
            viewPager.getClass();
            accessibilityEvent.setScrollable(false);
            // 4096 is AccessibilityEvent.TYPE_VIEW_SCROLLED.
            if (accessibilityEvent.getEventType() == 4096) {
                viewPager.getClass();
                return;
            }
            return;
        }
        super.onInitializeAccessibilityEvent(view, accessibilityEvent);
        accessibilityEvent.setClassName(DrawerLayout.class.getName());
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(View view, AccessibilityEvent accessibilityEvent) {
        DrawerLayout drawerLayout;
        if (this.type != 0) {
            return super.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
        }
        // Window state changes are consumed here; the drawer's gravity is only computed
        if (accessibilityEvent.getEventType() == 32) {
            accessibilityEvent.getText();
            drawerLayout = (DrawerLayout) this.host;
            View drawerView = drawerLayout.findOpenDrawer();
            if (drawerView != null) {
                int gravity = drawerLayout.getDrawerViewAbsoluteGravity(drawerView);
                drawerLayout.getClass();
                Gravity.getAbsoluteGravity(gravity, drawerLayout.getLayoutDirection());
            }
            // Returning true marks population complete, so child views add nothing to this window
            // state event.
            return true;
        }
        return compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.dispatchPopulateAccessibilityEvent(view, accessibilityEvent);
    }

    @Override
    public boolean onRequestSendAccessibilityEvent(ViewGroup viewGroup, View view, AccessibilityEvent accessibilityEvent) {
        if (this.type != 0) {
            return super.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
        }
        return compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.onRequestSendAccessibilityEvent(viewGroup, view, accessibilityEvent);
    }

    @Override
    public boolean performAccessibilityAction(View view, int action, Bundle bundle) {
        // Only the ViewPager host handles actions here; the drawer host keeps the base behaviour.
        if (this.type != 1) {
            return super.performAccessibilityAction(view, action, bundle);
        }
        // Actions the platform delegate performs win before the scroll codes below are looked at.
        if (compat.BaseAccessibilityDelegate.DEFAULT_DELEGATE.performAccessibilityAction(view, action, bundle)) {
            return true;
        }
        ViewPager viewPager = (ViewPager) this.host;
        // 4096 and 8192 are ACTION_SCROLL_FORWARD and ACTION_SCROLL_BACKWARD; all paths here
        // return false.
        if (action == 4096) {
            viewPager.getClass();
            return false;
        } else if (action != 8192) {
            return false;
        } else {
            viewPager.getClass();
            return false;
        }
    }

    /**
     * ViewPager host, so every override takes its type 1 path.
     */
    public LayoutAccessibilityDelegate(ViewPager viewPager) {
        super();
        this.type = 1;
        this.host = viewPager;
    }
}
