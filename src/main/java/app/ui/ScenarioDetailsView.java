/*
 * A view that inflates the scenario details layout into itself, full width and wrapping its
 * height, and keeps its name and description text fields for filling in.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;

public final class ScenarioDetailsView extends BaseDialogView
{
	public final TextView description;
	public final TextView name;

	public ScenarioDetailsView(BaseActivity activity)
	{
		super(activity);

		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// If no inflater is returned, nothing is inflated and both fields below end up null.
		if (inflater != null)
		{
			inflater.inflate(R.layout.scenario_details, this);
		}

		description = (TextView) this.findViewById(R.id.description);
		name = (TextView) findViewById(R.id.name);
	}
}
