/*
 * Feeds a list on one of two screens: kind 0 shows ContactPointStatus rows from
 * ContactPointsStatisticsActivity items, and any other kind shows Scenario rows from
 * ScenariosActivity items. Rows are read from the activity's items on each call, with nothing
 * cached here. While hasFooter is true the count gains one trailing position, which
 * getItemViewType marks as type 1, getItem answers with null, and getView fills with a new
 * LoadingCell stored in footerView. hasFooter is public and nothing here changes it, so callers
 * set it.
 */
package app.sync;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactPointsStatisticsActivity;
import com.obmerex.mobile.activities.ScenariosActivity;

import java.text.DateFormat;
import java.util.Date;

import app.cell.BaseCell;
import app.cell.DetailCell;
import app.cell.LoadingCell;
import app.cell.ScenarioCell;
import app.log.LogSender;
import app.model.ContactPointStatus;
import app.model.Scenario;

public final class StatisticsAdapter extends BaseAdapter
{
    /**
     * Downcast by kind in every method; its items field is the row source.
     */
    public final BaseActivity activity;
    // Trailing loading row, set whenever it is built
    public LoadingCell footerView;
    /**
     * When true, one loading row follows the data rows: 5 items give a count of 6, with position 5
     * as the loading row.
     */
    public boolean hasFooter = false;
    /**
     * 0 selects the contact point screen; any other value selects scenarios.
     */
    public final int kind;

    public StatisticsAdapter(BaseActivity paramBaseActivity, int paramInt)
    {
        this.kind     = paramInt;
        this.activity = paramBaseActivity;
    }

    /**
     * Both branches add one to items.size() only while hasFooter is set; items must be non-null.
     */
    public final int getCount()
    {
        switch (this.kind)
        {
        default:
            ScenariosActivity localScenariosActivity = (ScenariosActivity)this.activity;
            int j = 0;
            if (this.hasFooter)
                j = 1;
            return j + localScenariosActivity.items.size();
        case 0:
        }
        ContactPointsStatisticsActivity localContactPointsStatisticsActivity = (ContactPointsStatisticsActivity)this.activity;
        int i = 0;
        if (this.hasFooter)
            i = 1;
        return i + localContactPointsStatisticsActivity.items.size();
    }

    public final Object getItem(int paramInt)
    {
        switch (this.kind)
        {
        default:
            // Position p is a data row when p is below getCount() minus one or there is no footer:
            // with 3 items and a footer the count is 4, so positions 0 to 2 return their Scenario
            // and position 3, the loading row, returns null.
            if ((paramInt < -1 + getCount()) || (!this.hasFooter))
                return (Scenario)((ScenariosActivity)this.activity).items.get(paramInt);
            return null;
        case 0:
        }
        // Likewise the loading row has no contact point.
        if ((paramInt < -1 + getCount()) || (!this.hasFooter))
            return (ContactPointStatus)((ContactPointsStatisticsActivity)this.activity).items.get(paramInt);
        return null;
    }

    /**
     * Every row of both kinds has id 0.
     */
    public final long getItemId(int paramInt)
    {
        switch (this.kind)
        {
        default:
            return 0L;
        case 0:
        }
        return 0L;
    }

    public final int getItemViewType(int paramInt)
    {
        switch (this.kind)
        {
        default:
            // The same test as getItem: data rows are type 0, the trailing loading row type 1.
            if ((paramInt < -1 + getCount()) || (!this.hasFooter))
                return 0;
            return 1;
        case 0:
        }
        if ((paramInt < -1 + getCount()) || (!this.hasFooter))
            return 0;
        return 1;
    }

    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        switch (this.kind)
        {
        default:
        {
            // Type 0 rows reuse a recycled ScenarioCell; the list recycles only views of the same
            // type, so a LoadingCell never reaches this cast. The listener is wired once when a
            // cell is built, while the scenario and name are set on every bind.
            int itemViewType = getItemViewType(paramInt);
            ScenariosActivity localScenariosActivity = (ScenariosActivity)this.activity;
            BaseCell localBaseCell;
            if (itemViewType == 0)
            {
                ScenarioCell localScenarioCell = (ScenarioCell)paramView;
                if (localScenarioCell == null)
                {
                    BaseActivity localBaseActivity = localScenariosActivity.context;
                    getCount();
                    localScenarioCell = new ScenarioCell(localBaseActivity);
                    localScenarioCell.listener = localScenariosActivity.view;
                }
                localBaseCell = localScenarioCell;
                Scenario localScenario = (Scenario)localScenariosActivity.items.elementAt(paramInt);
                localScenarioCell.scenario = localScenario;
                String str = localScenario.name;
                localScenarioCell.nameView.setText(str);
            }
            else
            {
                // The loading row is built fresh on each call and replaces footerView, which thus
                // refers to the newest loading row.
                LoadingCell localLoadingCell = new LoadingCell(localScenariosActivity.context);
                localBaseCell = localLoadingCell;
                this.footerView = localLoadingCell;
            }
            return localBaseCell;
        }
        case 0:
        {
            // The "ContactPoint:View" check decides whether the fourth text shows the status's
            // label or is cleared.
            boolean bool3 = ((LogSender)SWNApplication.session.intent).containsIgnoreCase("ContactPoint:View");
            int itemViewType = getItemViewType(paramInt);
            ContactPointsStatisticsActivity localContactPointsStatisticsActivity = (ContactPointsStatisticsActivity)this.activity;
            BaseCell localBaseCell;
            if (itemViewType == 0)
            {
                ContactPointStatus localRecipient = (ContactPointStatus)localContactPointsStatisticsActivity.items.get(paramInt);
                DetailCell localDetailCell1 = (DetailCell)paramView;
                if (localDetailCell1 == null)
                {
                    Context localContext = localContactPointsStatisticsActivity.context;
                    getCount();
                    localDetailCell1 = new DetailCell(localContext);
                    localDetailCell1.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater localLayoutInflater2 = (LayoutInflater)localContext.getSystemService("layout_inflater");
                    if (localLayoutInflater2 != null)
                        localLayoutInflater2.inflate(R.layout.contact_point_cell, localDetailCell1);
                    // The four text views are looked up once, when the cell is built, and kept on
                    // the cell, so rebinding skips findViewById.
                    localDetailCell1.firstText = ((TextView)localDetailCell1.findViewById(R.id.contact_name_label));
                    localDetailCell1.secondText = ((TextView)localDetailCell1.findViewById(R.id.value_label));
                    localDetailCell1.thirdText = ((TextView)localDetailCell1.findViewById(R.id.date_label));
                    localDetailCell1.fourthText = ((TextView)localDetailCell1.findViewById(R.id.address_label));
                    localDetailCell1.setFocusable(false);
                    localDetailCell1.setBackgroundResource(R.color.background_color);
                }
                localBaseCell = localDetailCell1;
                String str1 = localRecipient.name;
                localDetailCell1.firstText.setText(str1);
                String str2 = localRecipient.address;
                localDetailCell1.secondText.setText(str2);
                // Without a contact the date text is cleared, so a recycled cell never shows an
                // earlier row's time.
                if (localRecipient.contact != null)
                {
                    System.out.println("contact point getsent" + localRecipient.contact.timestamp);
                    // The text is the short time, a space, then the
                    // short date, both from the millisecond timestamp in the default locale.
                    DateFormat localDateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
                    String str3 = localDateFormat.format(new Date(localRecipient.contact.timestamp));
                    str3 = str3 + " " + DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(localRecipient.contact.timestamp));
                    localDetailCell1.thirdText.setText(str3);
                }
                else
                {
                    localDetailCell1.thirdText.setText("");
                }
                if (bool3)
                {
                    String str4 = localRecipient.label;
                    localDetailCell1.fourthText.setText(str4);
                }
                else
                {
                    localDetailCell1.fourthText.setText("");
                }
            }
            else
            {
                // As for scenarios, a new loading row on each call becomes footerView.
                LoadingCell localLoadingCell = new LoadingCell(localContactPointsStatisticsActivity.context);
                localBaseCell = localLoadingCell;
                this.footerView = localLoadingCell;
            }
            return localBaseCell;
        }
        }
    }

    /**
     * Both kinds declare two types, matching the 0 and 1 that getItemViewType returns.
     */
    public final int getViewTypeCount()
    {
        switch (this.kind)
        {
        default:
            return 2;
        case 0:
        }
        return 2;
    }
}
