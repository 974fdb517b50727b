/*
 * Backs four kinds of list with one adapter, and the mode is fixed by which constructor runs.
 * Contact and group rows live in Vectors on their activities, and those constructors install the
 * given Vector there. Attachment and priority rows live in data. The meaning of owner and data
 * depends on mode, and each method casts them by mode, so a mismatch fails with
 * ClassCastException. Contact and group rows are checkbox cells wired to an activity when built.
 * Priority rows show a name and a colour swatch.
 */
package app.sync;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import java.util.Vector;

import app.adapters.SectionedAdapter;
import app.cell.ContactCell;
import app.cell.GroupCell;
import app.cell.MessageCell;
import app.cell.PriorityHeaderCell;
import app.data.Account;
import app.model.Attachment;
import app.model.Checkpoint;
import app.model.DelegatingEndpoint;
import app.model.DelegatingInfo;
import app.model.Endpoint;
import app.model.ItemInfo;

public final class MixedListAdapter extends BaseAdapter {

    // 0: contacts, 1: attachments, 2: groups, 3: priorities
    public final int mode;
    /**
     * In modes 0 and 2 it is the activity that holds the rows, and in mode 3 the SectionedAdapter
     * whose context builds cells. In mode 1 it must hold a BaseActivity before a cell is built,
     * because the no-argument constructor leaves it null.
     */
    public Object owner;
    /**
     * In mode 1 this holds an Attachment array, and null counts as no rows. In mode 3 it holds a
     * Vector of Account.
     */
    public Object data;

    /**
     * The adapter starts in attachment mode with data null, so it shows no rows until an
     * Attachment array is assigned to data.
     */
    public MixedListAdapter() {
        this.mode = 1;
    }

    /**
     * cellActivity is kept in data, beside the owner activity: cells in modes 0
     * and 2 later take their activity from data.
     */
    public MixedListAdapter(final BaseActivity owner, final BaseActivity cellActivity, final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.data = cellActivity;
    }

    /**
     * This empty Vector is the one getCount and getView read. Rows are added through data.
     */
    public MixedListAdapter(final SectionedAdapter owner) {
        this.mode = 3;
        this.owner = owner;
        this.data = new Vector();
    }

    /**
     * The given Vector becomes the activity's visibleItems, and every later read goes through the
     * activity, so caller and adapter share one list.
     */
    public MixedListAdapter(final SelectGroupsActivity context, final Vector visibleList) {
        this.mode = 2;
        this.owner = context;
        context.visibleItems = visibleList;
    }

    public MixedListAdapter(final ContactsLookupActivity activity, final Vector recipients) {
        this.mode = 0;
        this.owner = activity;
        activity.recipients = recipients;
    }

    /**
     * Valid only in group mode, where owner is a SelectGroupsActivity. The notify call makes the
     * list ask again for count and views.
     */
    public void addGroups(final Vector items) {
        ((SelectGroupsActivity) this.owner).visibleItems.addAll(items);
        super.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        switch (this.mode) {
        case 0:
            return ((ContactsLookupActivity) this.owner).recipients.size();
        case 1: {
            Attachment[] attachments = (Attachment[]) this.data;
            // A null array counts as 0 rows.
            return attachments != null ? attachments.length : 0;
        }
        case 2:
            return ((SelectGroupsActivity) this.owner).visibleItems.size();
        default:
            return ((Vector) this.data).size();
        }
    }

    @Override
    public final Object getItem(final int position) {
        switch (this.mode) {
        case 0:
            this.getCount();
            return (DelegatingInfo) ((ContactsLookupActivity) this.owner).recipients.get(position);
        case 1:
            return ((Attachment[]) this.data)[position];
        case 2:
            this.getCount();
            return (DelegatingEndpoint) ((SelectGroupsActivity) this.owner).visibleItems.get(position);
        default:
            return (Account) ((Vector) this.data).get(position);
        }
    }

    @Override
    public final long getItemId(final int position) {
        switch (this.mode) {
        case 0:
            this.getCount();
            // Contact rows use the delegate's timestamp as their id, group rows use the endpoint
            // id, and the other modes report 0 for every row.
            return ((DelegatingInfo) ((ContactsLookupActivity) this.owner).recipients.get(position)).delegate.getTimestamp();
        case 1:
            return 0L;
        case 2:
            this.getCount();
            return ((DelegatingEndpoint) ((SelectGroupsActivity) this.owner).visibleItems.get(position)).endpoint.getId();
        default:
            return 0L;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        switch (this.mode) {
        // Contact and group rows all report type 0. The other modes fall back to BaseAdapter's
        // default.
        case 0:
            this.getCount();
            return 0;
        case 2:
            this.getCount();
            return 0;
        default:
            return super.getItemViewType(position);
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        switch (this.mode) {
        case 0: {
            this.getCount();
            this.getCount();
            ContactsLookupActivity lookupActivity = (ContactsLookupActivity) this.owner;
            DelegatingInfo info = (DelegatingInfo) lookupActivity.recipients.get(position);
            ContactCell cell = (ContactCell) convertView;
            // A cell is built only when nothing is recycled. Checkbox wiring and the activity link
            // happen once, here. Name, check state and contactId are refreshed on every call.
            if (cell == null) {
                Context context = lookupActivity.context;
                this.getCount();
                cell = new ContactCell(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // With the cell as root, the contact_cell layout is inflated into the cell itself.
                // When no inflater service comes back, the cell stays empty.
                LayoutInflater systemService = (LayoutInflater) context.getSystemService("layout_inflater");
                if (systemService != null) {
                    systemService.inflate(R.layout.contact_cell, cell);
                }

                cell.checkBox = (CustomCheckBox) cell.findViewById(R.id.check_box);
                cell.checkBox.owner = cell;
                cell.findViewById(R.id.check_area).setOnClickListener(cell);
                cell.activity = (ContactsLookupActivity) this.data;
            }

            String firstName = info.delegate.getLabel();
            ItemInfo contact = info.delegate;
            String lastName = contact.getValue();
            TextView contactName = (TextView) cell.findViewById(R.id.ContactName);
            // A first name counts only if it has non-blank text. Label "Ann" with value "Lee"
            // gives "Ann Lee", while a label of spaces or null gives just "Lee".
            String displayName = firstName != null && !firstName.trim().equalsIgnoreCase("") ? firstName + " " + lastName : lastName;
            contactName.setText(displayName);
            // Edits made in the activity override the stored flag. removedIds wins over addedIds,
            // and both win over info.enabled.
            boolean isChecked = lookupActivity.removedIds.contains(Long.valueOf(contact.getTimestamp())) ? false
                    : (lookupActivity.addedIds.contains(Long.valueOf(contact.getTimestamp())) ? true : info.enabled);
            CustomCheckBox checkBox = cell.checkBox;
            // A checked contact gets state 0 and an unchecked one gets state 2.
            if (isChecked) {
                checkBox.setState(0);
            } else {
                checkBox.setState(2);
            }

            // contactId holds the row position, not a contact id, so it changes whenever the cell
            // is reused for another row.
            cell.contactId = position;
            return cell;
        }
        case 1: {
            Attachment attachment = ((Attachment[]) this.data)[position];
            MessageCell cell = (MessageCell) convertView;
            if (cell == null) {
                this.getCount();
                // owner is cast to BaseActivity here. In the no-argument mode it is whatever the
                // caller assigned.
                cell = new MessageCell((BaseActivity) this.owner);
            }

            cell.setParamName(attachment.name);
            cell.setParams(String.valueOf(attachment.size));
            return cell;
        }
        case 2: {
            this.getCount();
            SelectGroupsActivity groupsActivity = (SelectGroupsActivity) this.owner;
            DelegatingEndpoint item = (DelegatingEndpoint) groupsActivity.visibleItems.get(position);
            GroupCell cell = (GroupCell) convertView;
            if (cell == null) {
                Context context = groupsActivity.context;
                this.getCount();
                long groupId = item.endpoint.getId();
                cell = new GroupCell(context);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LayoutInflater systemService = (LayoutInflater) context.getSystemService("layout_inflater");
                if (systemService != null) {
                    systemService.inflate(R.layout.group_cell, cell);
                }

                // The endpoint id set here is replaced by the row position at the later groupId
                // assignment, which runs on every call, this first one included.
                cell.groupId = groupId;
                cell.checkBox = (CustomCheckBox) cell.findViewById(R.id.check_box);
                cell.checkBox.owner = cell;
                cell.activity = (SelectGroupsActivity) this.data;
            }

            Checkpoint checkpoint = item.timeoutPolicy;
            Endpoint endpoint = item.endpoint;
            // Checkpoint rules: with no checkpoint the state is 2 and the count 0. A final
            // checkpoint gives state 1 with its position as the count. Any other checkpoint gives
            // state 0 and count 0.
            if (checkpoint == null) {
                cell.checkBox.setState(2);
                endpoint.getRetryCount();
                cell.setCount(0L);
            } else if (checkpoint.final_) {
                cell.setCount(checkpoint.position);
                cell.checkBox.setState(1);
            } else {
                cell.setCount(0L);
                cell.checkBox.setState(0);
            }

            cell.groupId = position;
            // An unconnected endpoint hides the link icon as GONE, so it takes no space.
            if (endpoint.isConnected()) {
                ((ImageView) cell.findViewById(R.id.link)).setVisibility(View.VISIBLE);
                // A connected endpoint shows sync_success when active and sync_failed otherwise.
                boolean isSuccess = endpoint.isActive();
                ImageView link = (ImageView) cell.findViewById(R.id.link);
                if (isSuccess) {
                    link.setImageResource(R.drawable.sync_success);
                } else {
                    link.setImageResource(R.drawable.sync_failed);
                }
            } else {
                ((ImageView) cell.findViewById(R.id.link)).setVisibility(View.GONE);
            }

            String name = endpoint.getName();
            ((TextView) cell.findViewById(R.id.GroupName)).setText(name);
            String description = endpoint.getAddress();
            TextView descriptionLabel = (TextView) cell.findViewById(R.id.description_label);
            descriptionLabel.setText(description);
            // The description label shows only when the address has non-blank text. A null
            // address, or one of only spaces, hides it as GONE.
            if (description != null && !description.trim().equalsIgnoreCase("")) {
                descriptionLabel.setVisibility(View.VISIBLE);
            } else {
                descriptionLabel.setVisibility(View.GONE);
            }

            return cell;
        }
        default: {
            PriorityHeaderCell cell = (PriorityHeaderCell) convertView;
            // In priority mode, login supplies the title and token the colour hex.
            Account account = (Account) ((Vector) this.data).get(position);
            if (cell == null) {
                Context context = ((SectionedAdapter) this.owner).context;
                this.getCount();
                cell = new PriorityHeaderCell(context);
            }

            cell.titleView.setText(account.login);
            String colorHex = account.token;
            View container = cell.containerView;
            // A null colour hides the whole swatch container. When a recycled cell later gets a
            // colour, the container is set back to VISIBLE and the drawable is replaced.
            if (colorHex == null) {
                container.setVisibility(View.GONE);
            } else {
                // token is hex without the leading '#', as LookupListLoadTask reads it from
                // Color/Hex; "FF0000" becomes opaque red. Text that is not 6 or 8 hex digits makes
                // parseColor throw IllegalArgumentException.
                int color = Color.parseColor("#" + colorHex);
                ColorDrawable drawable = new ColorDrawable(color);
                container.setVisibility(View.VISIBLE);
                cell.indicatorView.setBackgroundDrawable(drawable);
            }

            return cell;
        }
        }
    }

    @Override
    public int getViewTypeCount() {
        switch (this.mode) {
        // Contacts and groups report two types. Modes 1 and 3 keep BaseAdapter's count.
        case 0:
            return 2;
        case 2:
            return 2;
        default:
            return super.getViewTypeCount();
        }
    }
}
