/*
 * Group row for the group selection screen. It reports check changes to the activity with the
 * group's id and shows an optional member count.
 */
package app.cell;

import android.content.Context;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import app.ui.OnIndexChangedListener;

public final class GroupCell
extends BaseCell
implements OnIndexChangedListener {
    /**
     * While this is null, index changes are ignored.
     */
    public SelectGroupsActivity activity;
    public CustomCheckBox checkBox;
    public long groupId;

    public GroupCell(Context context) {
        super(context);
    }

    @Override
    public final void onIndexChanged(int n) {
        SelectGroupsActivity selectGroupsActivity = this.activity;
        if (selectGroupsActivity != null) {
            // Index 0 becomes checked=true and any other index becomes false, the same mapping
            // ContactCell uses.
            n = n == 0 ? 1 : 0;
            selectGroupsActivity.onItemChecked(this.groupId, n != 0, false);
            return;
        }
    }

    public final void setCount(long l) {
        // A count of 0 shows an empty label rather than "0".
        String string = l == 0L ? "" : String.valueOf(l);
        ((TextView) this.findViewById(R.id.count)).setText((CharSequence) string);
        this.invalidate();
    }
}
