/*
 * List handler for the scenarios screen. A tap on a scenario row shows a progress message and
 * loads that scenario's details on a background thread. A tap or selection past the last scenario
 * asks the activity for the next page.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.ScenariosActivity;

import app.cell.ScenarioListListener;
import app.model.Scenario;
import app.sync.ScenarioDetailsLoader;
import executor.BackgroundExecutor;

public final class ScenarioListView extends BaseDialogView implements ScenarioListListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	public ListView list;
	public ScenariosActivity activity;

	public ScenarioListView(Context context)
	{
		super(context);
	}

	public final void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		ScenariosActivity activity = this.activity;

		if (position < activity.items.size())
		{
			// The value passed to the loader is the scenario's id.
			long timestamp = ((Scenario) activity.items.elementAt(position)).id;

			activity.view.showProgress(activity.getResources().getString(R.string.loading_details));
			activity.getResources().getString(R.string.loading_details);

			BackgroundExecutor.newThread(new ScenarioDetailsLoader(activity, timestamp)).start();
		}
		else if (position >= activity.items.size())
		{
			// pageNumber is incremented before the call, so the activity keeps the page being
			// requested: when it is 1, page 2 is loaded and stored.
			activity.loadScenarios(++activity.pageNumber, false);
		}
	}

	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		ScenariosActivity activity = this.activity;

		if (position >= activity.items.size())
		{
			activity.loadScenarios(++activity.pageNumber, false);
		}
	}

	public final void onNothingSelected(AdapterView adapterView)
	{
	}

}
