package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obmerex.mobile.activities.IMSGWBActivity;

/**
 * List view that loads the next page once an item past the loaded entries is selected.
 */
public final class GWBListView extends BaseDialogView implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
    
    public ListView listView;
    public IMSGWBActivity activity;
    
    public GWBListView(Context context) {
        super(context);
    }
    
  

    @Override
    public void onItemSelected(AdapterView arg0, View arg1, int position,
            long arg3) {
        final IMSGWBActivity a=activity;
        // A selection at or past the loaded count asks for the next page. The pre-increment passes
        // the new value. With 20 entries and page 1, position 20 loads page 2.
        if (position >= a.entries.size()) {
            a.loadPage(++a.page,false);
        }
    }

    @Override
    public void onNothingSelected(AdapterView arg0) {
    }

    /**
     * A tap acts as a selection, so tapping the loading row loads the next page.
     */
    @Override
    public void onItemClick(AdapterView arg0, View arg1, int position, long arg3) {
        onItemSelected(arg0, arg1, position, arg3);
    }

}
