/*
 * Routes the tag screen's dialog buttons by mode. In mode 0, choice 0 opens the add-tag dialog and
 * choice 1 reloads the tags. Mode 1 calls finishWithSelection(true), and any other mode calls it
 * with false; these two then dismiss the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import com.obmerex.mobile.activities.IMSTagActivity;

public final class DialogButtonListener implements DialogInterface.OnClickListener {

	public final ListDialogView owner;
	public final int mode;

	public DialogButtonListener(ListDialogView owner, int mode) {
		this.mode = mode;
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		switch (this.mode) {
		case 0:
			if (which == 0)
				owner.showAddTagDialog();
			else if (which == 1)
				((IMSTagActivity) this.owner.activity).loadTags(true);
			break;
		case 1:
			((IMSTagActivity) this.owner.activity).finishWithSelection(true);
			dialog.dismiss();
			break;
		default:
			((IMSTagActivity) this.owner.activity).finishWithSelection(false);
			dialog.dismiss();
			break;
		}
	}
}
