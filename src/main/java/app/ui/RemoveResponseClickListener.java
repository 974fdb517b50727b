/*
 * Removes one custom response row when its remove control is tapped. It rebuilds the owning
 * GwbDetailsView's adapter and buttons so the list and add/save state follow the change.
 */
package app.ui;

import android.view.View;

import app.sync.ActivityListAdapter;

public final class RemoveResponseClickListener implements View.OnClickListener {

	public final int position;
	public final ActivityListAdapter adapter;
	
	public RemoveResponseClickListener(ActivityListAdapter adapter, int position) {
		this.adapter = adapter;
		// The index is fixed when the adapter creates this listener, and the adapter is rebuilt
		// after every removal.
		this.position = position;
	}
	
	@Override
	public final void onClick(View v) {
	    GwbDetailsView view = (GwbDetailsView)adapter.host;
	    view.responses.remove(position);
	    view.adapter = new ActivityListAdapter(view, 7);
	    view.listView.setAdapter(view.adapter); 
	    view.updateButtons();
	}
}
