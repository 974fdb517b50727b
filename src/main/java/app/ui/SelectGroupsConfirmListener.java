/*
 * Confirms a pending check or uncheck of one row in a group selection. It passes the row and its
 * new state back to the SelectGroupsActivity, then closes the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.obmerex.mobile.activities.SelectGroupsActivity;

public final class SelectGroupsConfirmListener implements DialogInterface.OnClickListener {

	public final SelectionView owner;
	public final boolean selected;
	public final int position;

	public SelectGroupsConfirmListener(SelectionView owner, int position, boolean selected) {
		this.owner = owner;
		this.selected = selected;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((SelectGroupsActivity) owner.activity).onItemChecked(position, selected, true);
		dialog.dismiss();
	}
}
