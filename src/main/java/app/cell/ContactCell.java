/*
 * Contact row for the lookup screen. When its check state changes, it updates the activity's
 * pending added and removed id lists and the recipient's enabled flag. It then refreshes the
 * selected-count label and the adapter. A click anywhere on the row is forwarded to the checkbox.
 */
package app.cell;

import android.content.Context;
import android.view.View;

import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import java.util.ArrayList;

import app.model.DelegatingInfo;
import app.ui.OnIndexChangedListener;
import app.ui.SelectionView;

public final class ContactCell
extends BaseCell
implements OnIndexChangedListener,
View.OnClickListener {
    /**
     * While this is null, index changes are ignored.
     */
    public ContactsLookupActivity activity;
    public CustomCheckBox checkBox;
    public long contactId;

    public ContactCell(Context context) {
        super(context);
    }

    @Override
    public final void onIndexChanged(int n) {
        ContactsLookupActivity contactsActivity = this.activity;
        if (contactsActivity != null) {
            // index 0 means the box is checked
            boolean checked = n == 0;
            // contactId is cast to int and used as a position in the recipients list.
            DelegatingInfo info = (DelegatingInfo) contactsActivity.recipients.get((int) this.contactId);
            Long l = info.delegate.getTimestamp();
            ArrayList<Long> arrayList2 = contactsActivity.addedIds;
            ArrayList<Long> arrayList3 = contactsActivity.removedIds;
            // The two lists record net changes only. Checking an id that is pending removal just
            // cancels that removal; otherwise the id is queued as added. Unchecking an id that is
            // pending addition cancels the addition in the same way.
            if (checked && !arrayList3.remove(l)) {
                arrayList2.add(l);
            }
            if (!checked && !arrayList2.remove(l)) {
                arrayList3.add(l);
            }
            info.enabled = checked;
            SelectionView contentView = contactsActivity.contentView;
            // The count is recomputed from the activity, stored on the view and shown in its
            // label.
            int count = contentView.selectedCount = contactsActivity.totalCount();
            contentView.dateLabel.setText(String.valueOf(count));
            contactsActivity.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onClick(View view) {
        CustomCheckBox customCheckBox = this.checkBox;
        // The checkbox is passed as the clicked view, so it toggles just as if it had been tapped
        // directly.
        customCheckBox.onClick(customCheckBox);
    }
}
