/*
 * Handles taps on two kinds of screen by a number fixed at construction. Type 0 refreshes a groups
 * list and needs a BaseActivity as data. Any other type returns an IMS console's crumb trail to a
 * Group given as data.
 */
package app.ui;

import android.content.res.Resources;
import android.view.View;

import app.data.Group;
import app.state.AppState;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;

public final class ActionClickListener implements View.OnClickListener {

	public final int actionType;
	public final BaseDialogView target;
	/**
	 * Its runtime type must match what actionType's branch casts it to, or onClick throws a
	 * ClassCastException.
	 */
	public final Object data;

	public ActionClickListener(BaseDialogView target, Object data, int actionType) {
		this.actionType = actionType;
		this.target = target;
		this.data = data;
	}

	@Override
	public final void onClick(View view) {
		switch (actionType) {
			case 0: {
				// When offline, the user is asked to confirm; otherwise the list scrolls to the
				// top and page 1 is loaded with showingLocal off.
				if (AppState.offline) {
					Resources res = ((BaseActivity)data).getResources();
					((GroupsListView)target).showConfirm(res.getString(R.string.work_offline_message));
				} else
				{
					((GroupsListView)target).groupsList.setSelection(0);
					((GroupsListView)target).activity.showingLocal = false;
					((GroupsListView)target).activity.loadPage(1, false);
				}	
				break;
			}

			// Every type other than 0 lands here, so target must then be an IMSConsoleView.
			default: {
				((IMSConsoleView)target).host.popCrumbsTo((Group)data);
				break;
			}
		}
	}
}
