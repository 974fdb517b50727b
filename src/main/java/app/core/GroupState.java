/*
 * Per-group selection record kept in SelectionManager.groupStates: the group's recipients and its
 * selected flag.
 */
package app.core;

import java.util.Vector;

public final class GroupState {
	public Vector recipients;
	public boolean selected;
}
