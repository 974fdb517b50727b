package app.ui;

import android.view.View;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.SelectGroupsActivity;

/**
 * Shared button handler. Action 0 needs a ListDialogView owner. Any other value needs a
 * SelectionView whose activity is a SelectGroupsActivity.
 */
public final class ButtonClickListener implements View.OnClickListener {

	public final BaseDialogView owner;
	public final int action;

	public ButtonClickListener(BaseDialogView owner, int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		switch (this.action) {
		case 0:
			((ListDialogView) this.owner).showMessageDialog(((ListDialogView) this.owner).getContext().getString(R.string.save_prompt));
			break;
		default:
			((SelectionView) this.owner).listView.setSelection(0);
			SelectGroupsActivity activity = (SelectGroupsActivity)((SelectionView) this.owner).activity;
			activity.showingLocal = false;
			activity.loadGroups(1, false);
			break;
		}
	}
}
