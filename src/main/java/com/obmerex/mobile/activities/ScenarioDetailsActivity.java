/*
 * Shows a scenario's name and description in a ScenarioDetailsView. onCreate reads them from the
 * NAME and DESCRIPTION intent extras, and each onResume copies whichever of them is non-null into
 * the view.
 */
package com.obmerex.mobile.activities;

import android.os.Bundle;

import app.ui.BaseDialogView;
import app.ui.ScenarioDetailsView;

import com.obmerex.mobile.R;

/**
 * Scenario details view. Shows details for selected scenario.
 */
public class ScenarioDetailsActivity extends BaseActivity
{
    public ScenarioDetailsView detailsView;

    public String scenarioName;
    public String scenarioDescription;

    @Override
    public BaseDialogView getView()
    {
        return detailsView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setTitle(getResources().getString(R.string.scenario_details));
        detailsView = new ScenarioDetailsView(this);
        setContentView(detailsView);

        // The text is filled in onResume, which runs after onCreate, so reading the extras after
        // setContentView is enough. getExtras() must be non-null.
        this.scenarioName = this.getIntent().getExtras().getString("NAME");
        this.scenarioDescription = this.getIntent().getExtras().getString("DESCRIPTION");
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (this.scenarioName != null) {
            detailsView.name.setText(this.scenarioName);
        }
        if (this.scenarioDescription != null) {
            detailsView.description.setText(this.scenarioDescription);
        }
    }
}
