/*
 * Callback interface that receives the new index when one changes.
 */
package app.ui;

public interface OnIndexChangedListener
{
	public void onIndexChanged(int index);
}
