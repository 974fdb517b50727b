/*
 * Holds one framework accessibility action in a final field. FOCUS and CLEAR_FOCUS are shared
 * instances built once, when the class loads.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps a standard accessibility action.
 */
public final class NodeAction {

    public static final NodeAction FOCUS = new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_FOCUS);
    public static final NodeAction CLEAR_FOCUS = new NodeAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_FOCUS);

    /**
     * Set once by the constructor, exactly as it was passed.
     */
    public final AccessibilityNodeInfo.AccessibilityAction action;

    public NodeAction(AccessibilityNodeInfo.AccessibilityAction action) {
        this.action = action;
    }
}
