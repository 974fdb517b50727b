/*
 * Forwards each accessibility callback to one shared platform delegate, so a subclass overrides
 * only the callbacks it changes and calls super to keep the platform's handling for the rest.
 */
package compat;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;

import accessibility.NodeInfo;

/**
 * Accessibility delegate base: every method does what the platform's default delegate does.
 */
public class BaseAccessibilityDelegate {

    /**
     * Static, so every instance and every host view use this single platform object rather than
     * one per view.
     */
    public static final View.AccessibilityDelegate DEFAULT_DELEGATE = new View.AccessibilityDelegate();

    public void onInitializeAccessibilityNodeInfo(View host, NodeInfo info) {
        // The platform delegate works on the framework node info, so the wrapped object held in
        // info.info is handed over.
        DEFAULT_DELEGATE.onInitializeAccessibilityNodeInfo(host, info.info);
    }

    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        DEFAULT_DELEGATE.onInitializeAccessibilityEvent(host, event);
    }

    public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        return DEFAULT_DELEGATE.dispatchPopulateAccessibilityEvent(host, event);
    }

    public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
        return DEFAULT_DELEGATE.onRequestSendAccessibilityEvent(host, child, event);
    }

    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        return DEFAULT_DELEGATE.performAccessibilityAction(host, action, args);
    }
}
