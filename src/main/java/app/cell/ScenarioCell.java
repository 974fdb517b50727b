/*
 * Scenario row that shows a name and has a details button. Pressing the button, when a listener is
 * set, opens ScenarioDetailsActivity with the scenario's id, description and name as extras. The
 * row itself is the button's click handler.
 */
package app.cell;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ScenarioDetailsActivity;

import app.model.Scenario;
import app.ui.ScenarioListView;

public final class ScenarioCell
extends BaseCell
implements View.OnClickListener {
    public final TextView nameView;
    public ScenarioListListener listener;
    public Scenario scenario;

    /**
     * The activity serves as the context for both inflation and the inflater lookup.
     */
    public ScenarioCell(BaseActivity baseActivity) {
        super(baseActivity);
        this.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService("layout_inflater");
        if (inflater != null) {
            inflater.inflate(R.layout.scenario_cell, this);
        }
        this.nameView = (TextView)this.findViewById(R.id.name);
        ImageButton detailsButton = (ImageButton)this.findViewById(R.id.details_button);
        // The button is made non-focusable so the row, not the button, keeps focus and item
        // handling in the list.
        detailsButton.setFocusable(false);
        detailsButton.setOnClickListener((View.OnClickListener)this);
    }

    @Override
    public final void onClick(View view) {
        ScenarioListListener scenarioListListener = this.listener;
        // With no listener, the click does nothing. When a listener is set, scenario must also be
        // set, or the field reads below fail.
        if (scenarioListListener != null) {
            Scenario record = this.scenario;
            long l = record.id;
            String string = record.description;
            String name = record.name;
            // The listener is cast to ScenarioListView, so any other implementation throws a
            // ClassCastException here.
            Context context = ((ScenarioListView)scenarioListListener).activity;
            // This getClass call throws a NullPointerException early if the list view holds no
            // activity.
            context.getClass();
            // The extras keys "ID", "DESCRIPTION" and "NAME" are what the details screen receives.
            context.startActivity(new Intent(context, ScenarioDetailsActivity.class).putExtra("ID", l).putExtra("DESCRIPTION", string).putExtra("NAME", name));
            return;
        }
    }
}
