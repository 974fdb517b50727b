/*
 * Carries one AccessibilityNodeInfo in a final field, stored as passed by the constructor.
 */
package accessibility;

import android.view.accessibility.AccessibilityNodeInfo;

/**
 * Wraps an AccessibilityNodeInfo.
 */
public class NodeInfo {

    public final AccessibilityNodeInfo info;

    public NodeInfo(AccessibilityNodeInfo info) {
        this.info = info;
    }
}
