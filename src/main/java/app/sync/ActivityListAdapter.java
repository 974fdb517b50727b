/*
 * Feeds Android list views on several screens by reading rows straight from a collection field on
 * the host each time it is asked, so the adapter caches no rows and a change the host makes to
 * that field shows on the next getCount or getView. Two constructors also store the Vector they
 * receive into the host, making the host's field and the shown list the same object; the third
 * only records the host and kind. Each method switches on kind, downcasts host, then counts, reads
 * or binds from that host's collection. getView mostly reuses a recycled row by casting it to the
 * kind's cell class and otherwise builds a cell by inflating a layout into it, while the response
 * kind builds a fresh cell on every call.
 */
package app.sync;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.IMSLocationsActivity;
import com.obmerex.mobile.activities.IMSTagActivity;
import com.obmerex.mobile.activities.SpecifyDevicesActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;
import com.obmerex.mobile.view.CustomCheckBox;

import java.util.Vector;

import app.cell.ContactDetailsCell;
import app.cell.ContactListCell;
import app.cell.DeviceCell;
import app.cell.GroupsListCell;
import app.cell.GwbResponseCell;
import app.cell.SyncGroupCell;
import app.cell.TagCell;
import app.data.Contact;
import app.data.ContactPoint;
import app.data.Recipient;
import app.log.LogSender;
import app.model.Attachment;
import app.model.ContactPointType;
import app.model.Displayable;
import app.model.Endpoint;
import app.ui.GwbDetailsView;
import app.ui.RemoveResponseClickListener;

/**
 * One adapter shared by several list screens. `kind` picks both the host type and the collection
 * rows come from: 0 reads ContactDetailsActivity contact.contactPoints, 1 ContactsListActivity
 * contacts, 2 GroupsListActivity groups, 3 IMSLocationsActivity items, 4 IMSTagActivity items, 5
 * SpecifyDevicesActivity deviceLabels, 6 SynchronizationActivity groups, and any other value
 * GwbDetailsView responses. Every method casts `host` by `kind`, so a mismatched pair throws
 * ClassCastException on first use.
 */
public final class ActivityListAdapter extends BaseAdapter
{
    /**
     * Every method downcasts this by kind; the adapter keeps only this reference and no copy of
     * the host's rows.
     */
    public final KeyEvent.Callback host;
    // Selects which host the rows are read from
    public final int               kind;

    /**
     * Sets kind 1 and replaces the host's contacts field with paramVector, so the list shows that
     * Vector itself; a null paramVector makes getCount throw NullPointerException on first use.
     */
    public ActivityListAdapter(ContactsListActivity paramContactsListActivity, Vector paramVector)
    {
        this.kind      = 1;
        this.host      = paramContactsListActivity;
        paramContactsListActivity.contacts = paramVector;
    }

    /**
     * Sets kind 2 and replaces the host's groups field with paramVector1 the same way; that Vector
     * must be non-null before the list first asks for a count.
     */
    public ActivityListAdapter(GroupsListActivity paramGroupsListActivity, Vector paramVector1)
    {
        this.kind      = 2;
        this.host      = paramGroupsListActivity;
        paramGroupsListActivity.groups = paramVector1;
    }

    /**
     * Leaves the host untouched, so paramInt must match the host's class as the class comment maps
     * it, and for kinds 1 to 6 the host's collection field must already be set when the list first
     * calls getCount.
     */
    public ActivityListAdapter(KeyEvent.Callback paramImpl, int paramInt)
    {
        this.kind      = paramInt;
        this.host      = paramImpl;
    }

    /**
     * Only two kinds tolerate missing data: the response kind returns 0 when responses is null,
     * and kind 0 returns 0 when contact is null, though a non-null contact must carry a non-null
     * contactPoints. Every other kind throws NullPointerException if its collection is null. Kind
     * 5 counts the deviceLabels array's length rather than a Vector's size.
     */
    public final int getCount()
    {
        switch (this.kind)
        {
            default:
                Vector localResponses = ((GwbDetailsView)this.host).responses;
                return localResponses != null ? localResponses.size() : 0;
            case 2:
                return ((GroupsListActivity)this.host).groups.size();
            case 1:
                return ((ContactsListActivity)this.host).contacts.size();
            case 6:
                return ((SynchronizationActivity)this.host).groups.size();
            case 0:
                Recipient localPlaylist1 = ((ContactDetailsActivity)this.host).contact;
                return localPlaylist1 == null ? 0 : localPlaylist1.contactPoints.size();
            case 3:
                return ((IMSLocationsActivity)this.host).items.size();
            case 5:
                return ((SpecifyDevicesActivity)this.host).deviceLabels.length;
            // Case 4 is empty and leaves the switch, so it is answered by the IMSTagActivity read
            // after it.
            case 4:
        }
        return ((IMSTagActivity)this.host).items.size();
    }

    /**
     * Returns the row object at paramInt as the host stores it, cast to that kind's row type, so
     * an element of another type throws ClassCastException here; kind 5 returns the label String
     * from deviceLabels. A position outside the collection throws from the Vector or the array, so
     * callers must stay below getCount.
     */
    public final Object getItem(int paramInt)
    {
        switch (this.kind)
        {
            default:
                return (Attachment)((GwbDetailsView)this.host).responses.get(paramInt);
            case 2:
                getCount();
                return (Endpoint)((GroupsListActivity)this.host).groups.get(paramInt);
            case 1:
                getCount();
                return (Recipient)((ContactsListActivity)this.host).contacts.get(paramInt);
            case 6:
                return (Endpoint)((SynchronizationActivity)this.host).groups.elementAt(paramInt);
            case 0:
                return (ContactPoint)((ContactDetailsActivity)this.host).contact.contactPoints.elementAt(paramInt);
            case 3:
                return (Displayable)((IMSLocationsActivity)this.host).items.get(paramInt);
            case 5:
                return ((SpecifyDevicesActivity)this.host).deviceLabels[paramInt];
            // Empty case 4 reaches the return after the switch, which reads IMSTagActivity items
            // as Contact rows.
            case 4:
        }
        return (Contact)((IMSTagActivity)this.host).items.get(paramInt);
    }

    /**
     * Kinds 0, 1, 2 and 6 return the row's own id (ContactPoint.id, Recipient.id,
     * Endpoint.getId()), the response kind returns the Attachment's kind field, and kinds 3, 4 and
     * 5 return 0 for every row, so for those three kinds ids never tell rows apart. hasStableIds
     * is not overridden, so BaseAdapter reports ids as not stable.
     */
    public final long getItemId(int paramInt)
    {
        switch (this.kind)
        {
            default:
                return ((Attachment)((GwbDetailsView)this.host).responses.get(paramInt)).kind;
            case 2:
                getCount();
                return ((Endpoint)((GroupsListActivity)this.host).groups.get(paramInt)).getId();
            case 1:
                getCount();
                return ((Recipient)((ContactsListActivity)this.host).contacts.get(paramInt)).id;
            case 6:
                return ((Endpoint)((SynchronizationActivity)this.host).groups.elementAt(paramInt)).getId();
            case 0:
                return ((ContactPoint)((ContactDetailsActivity)this.host).contact.contactPoints.elementAt(paramInt)).id;
            case 3:
                return 0L;
            case 5:
                return 0L;
            // Case 4 falls out of the switch to the shared return of 0.
            case 4:
        }
        return 0L;
    }

    /**
     * Kinds 1 and 2 fall out of the switch and answer 0; every other kind uses BaseAdapter's
     * default, which is also 0. So every row of every kind shares view type 0, which is what lets
     * getView cast a recycled row straight to the one cell class its kind builds.
     */
    public int getItemViewType(int paramInt)
    {
        switch (this.kind)
        {
            default:
                return super.getItemViewType(paramInt);
            case 2:
            case 1:
        }
        getCount();
        return 0;
    }

    /**
     * Builds or rebinds the row at paramInt for the current kind. Each branch reads its row object
     * from the host, finds child views by id inside the cell, and resets each text, image or
     * visibility that varies by row, so a recycled cell does not keep an earlier row's state.
     */
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
        switch (this.kind)
        {
            default:
            {
                GwbDetailsView localGwbDetailsView = (GwbDetailsView)this.host;
                Context localContext6 = localGwbDetailsView.context;
                getCount();
                // The response kind ignores paramView and builds a new GwbResponseCell on every
                // call, so response rows are never recycled.
                GwbResponseCell localGwbResponseCell = new GwbResponseCell(localContext6);
                // AbsListView.LayoutParams is the params type a list's rows use; the row fills the
                // list's width and wraps its content's height.
                localGwbResponseCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                LayoutInflater localLayoutInflater6 = (LayoutInflater)localContext6.getSystemService("layout_inflater");
                // With a non-null root, inflate attaches the layout's views to the cell itself,
                // which is why findViewById on the cell finds them below.
                if (localLayoutInflater6 != null)
                    localLayoutInflater6.inflate(R.layout.gwb_cell, localGwbResponseCell);
                TextView localTextView = (TextView)localGwbResponseCell.findViewById(R.id.simple_textview);
                ImageView localImageView = (ImageView)localGwbResponseCell.findViewById(R.id.delete_button);
                LinearLayout localLinearLayout4 = (LinearLayout)localGwbResponseCell.findViewById(R.id.separator);
                localTextView.setText(((Attachment)localGwbDetailsView.responses.get(paramInt)).name);
                // One listener, holding this adapter and the row's position, serves both the
                // delete icon and the separator, so a tap on either acts on the same row.
                RemoveResponseClickListener localRemoveResponseClickListener2 = new RemoveResponseClickListener(this, paramInt);
                localImageView.setOnClickListener(localRemoveResponseClickListener2);
                localLinearLayout4.setOnClickListener(localRemoveResponseClickListener2);
                return localGwbResponseCell;
            }
            case 2:
            {
                getCount();
                getCount();
                GroupsListActivity localGroupsListActivity = (GroupsListActivity)this.host;
                Endpoint localEndpoint5 = (Endpoint)localGroupsListActivity.groups.get(paramInt);
                // A recycled row is reused when given; the cast holds because all rows share view
                // type 0 and this kind only ever builds GroupsListCell.
                GroupsListCell localGroupsListCell = (GroupsListCell)paramView;
                if (localGroupsListCell == null)
                {
                    Context localContext4 = localGroupsListActivity.context;
                    getCount();
                    localGroupsListCell = new GroupsListCell(localContext4);
                    localGroupsListCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater localLayoutInflater4 = (LayoutInflater)localContext4.getSystemService("layout_inflater");
                    if (localLayoutInflater4 != null)
                        localLayoutInflater4.inflate(R.layout.groups_list_cell, localGroupsListCell);
                }
                // The link icon is switched both ways: shown when the endpoint is connected, with
                // sync_success if it is also active and sync_failed if not, and GONE when it is
                // not connected, so it takes no space.
                if (localEndpoint5.isConnected())
                {
                    ((ImageView)localGroupsListCell.findViewById(R.id.link)).setVisibility(View.VISIBLE);
                    boolean bool = localEndpoint5.isActive();
                    ImageView localImageView2 = (ImageView)localGroupsListCell.findViewById(R.id.link);
                    if (bool)
                        localImageView2.setImageResource(R.drawable.sync_success);
                    else
                        localImageView2.setImageResource(R.drawable.sync_failed);
                }
                else
                {
                    ((ImageView)localGroupsListCell.findViewById(R.id.link)).setVisibility(View.GONE);
                }
                String str2 = localEndpoint5.getName();
                ((TextView)localGroupsListCell.findViewById(R.id.GroupName)).setText(str2);
                String str3 = localEndpoint5.getAddress();
                TextView localTextView4 = (TextView)localGroupsListCell.findViewById(R.id.description_label);
                localTextView4.setText(str3);
                // A null or whitespace-only address, such as "  ", hides the label with GONE; the
                // text is set first, so a shown label carries the untrimmed address.
                if ((str3 != null) && (!str3.trim().equalsIgnoreCase("")))
                    localTextView4.setVisibility(View.VISIBLE);
                else
                    localTextView4.setVisibility(View.GONE);
                return localGroupsListCell;
            }
            case 1:
            {
                getCount();
                getCount();
                ContactsListActivity localContactsListActivity1 = (ContactsListActivity)this.host;
                Recipient localPlaylist3 = (Recipient)localContactsListActivity1.contacts.get(paramInt);
                // A recycled row is reused when given, as in the group kind, with ContactListCell
                // as the only class this kind builds.
                ContactListCell localContactListCell = (ContactListCell)paramView;
                if (localContactListCell == null)
                {
                    Context localContext1 = localContactsListActivity1.context;
                    getCount();
                    localContactListCell = new ContactListCell(localContext1);
                    localContactListCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater localLayoutInflater5 = (LayoutInflater)localContext1.getSystemService("layout_inflater");
                    if (localLayoutInflater5 != null)
                        localLayoutInflater5.inflate(R.layout.contact_list_cell, localContactListCell);
                }
                // The name is firstName, a space and lastName when firstName has text after
                // trimming, else lastName alone: "Ann" and "Lee" give "Ann Lee", while " " and
                // "Lee" give "Lee". A null lastName after a non-blank firstName is joined as the
                // text null.
                String str0 = localPlaylist3.firstName;
                String str1 = localPlaylist3.lastName;
                ((TextView)localContactListCell.findViewById(R.id.ContactName))
                        .setText((str0 != null) && (!str0.trim().equalsIgnoreCase("")) ? str0 + " " + str1 : str1);
                return localContactListCell;
            }
            case 6:
            {
                SynchronizationActivity localSynchronizationActivity = (SynchronizationActivity)this.host;
                Endpoint localEndpoint4 = (Endpoint)localSynchronizationActivity.groups.elementAt(paramInt);
                SyncGroupCell localSyncGroupCell = (SyncGroupCell)paramView;
                if (localSyncGroupCell == null)
                {
                    Context localContext7 = localSynchronizationActivity.context;
                    getCount();
                    localSyncGroupCell = new SyncGroupCell(localContext7);
                    LayoutInflater localLayoutInflater1 = (LayoutInflater)localContext7.getSystemService("layout_inflater");
                    if (localLayoutInflater1 != null)
                        localLayoutInflater1.inflate(R.layout.sync_cell, localSyncGroupCell);
                }
                String str4 = localEndpoint4.getName();
                ((TextView)localSyncGroupCell.findViewById(R.id.group_name_label)).setText(str4);
                // Progress and done start INVISIBLE (4) and error GONE (8), as the layout has them,
                // then at most one branch below switches a state on. Order matters: a group
                // matching syncingGroupId shows progress even if it also matches failedGroupId.
                localSyncGroupCell.findViewById(R.id.group_progress).setVisibility(View.INVISIBLE);
                localSyncGroupCell.findViewById(R.id.group_done).setVisibility(View.INVISIBLE);
                localSyncGroupCell.findViewById(R.id.group_error).setVisibility(View.GONE);
                // The endpoint id is compared as a number against syncingGroupId, and below against
                // failedGroupId.
                if (localEndpoint4.getId() == new Integer(localSynchronizationActivity.syncingGroupId).intValue())
                {
                    localSyncGroupCell.findViewById(R.id.group_progress).setVisibility(View.VISIBLE);
                    localSyncGroupCell.findViewById(R.id.group_done).setVisibility(View.GONE);
                    localSyncGroupCell.findViewById(R.id.group_error).setVisibility(View.GONE);
                }
                else if (localEndpoint4.getId() == new Integer(localSynchronizationActivity.failedGroupId).intValue())
                {
                    localSyncGroupCell.findViewById(R.id.group_progress).setVisibility(View.GONE);
                    localSyncGroupCell.findViewById(R.id.group_done).setVisibility(View.GONE);
                    localSyncGroupCell.findViewById(R.id.group_error).setVisibility(View.VISIBLE);
                }
                else
                {
                    // Only groups neither syncing nor failed reach here. contains compares with
                    // equals, so the id is boxed as Long and an Integer entry of equal value, such
                    // as Integer 7 for id 7, never matches. With no match the row keeps the
                    // neutral state set above.
                    Vector localGroupIds = localSynchronizationActivity.groupIds;
                    if (localGroupIds.contains(new Long(localEndpoint4.getId())))
                    {
                        localSyncGroupCell.findViewById(R.id.group_progress).setVisibility(View.GONE);
                        localSyncGroupCell.findViewById(R.id.group_done).setVisibility(View.VISIBLE);
                        localSyncGroupCell.findViewById(R.id.group_error).setVisibility(View.GONE);
                    }
                }
                return localSyncGroupCell;
            }
            case 0:
            {
                ContactDetailsActivity localContactDetailsActivity = (ContactDetailsActivity)this.host;
                // contactPoints is read with elementAt, so this kind needs a non-null contact
                // whenever it has rows; getCount reports no rows while contact is null.
                ContactPoint localListItem = (ContactPoint)localContactDetailsActivity.contact.contactPoints.elementAt(paramInt);
                ContactDetailsCell localContactDetailsCell = (ContactDetailsCell)paramView;
                if (localContactDetailsCell == null)
                {
                    Context localContext0 = localContactDetailsActivity.context;
                    getCount();
                    localContactDetailsCell = new ContactDetailsCell(localContext0);
                    localContactDetailsCell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    LayoutInflater localLayoutInflater2 = (LayoutInflater)localContext0.getSystemService("layout_inflater");
                    if (localLayoutInflater2 != null)
                        localLayoutInflater2.inflate(R.layout.contact_details_cell, localContactDetailsCell);
                }
                // The "ContactPoint:View" check on the session decides, for each bound row,
                // whether the value label shows getDisplayName() or is cleared to "", the clear
                // keeping a recycled cell from showing an earlier row's value.
                boolean bool2 = ((LogSender)SWNApplication.session.intent).containsIgnoreCase("ContactPoint:View");
                String str5 = localListItem.label;
                ((TextView)localContactDetailsCell.findViewById(R.id.device_label)).setText(str5);
                if (bool2)
                {
                    String str6 = localListItem.getDisplayName();
                    ((TextView)localContactDetailsCell.findViewById(R.id.value_label)).setText(str6);
                }
                else
                {
                    ((TextView)localContactDetailsCell.findViewById(R.id.value_label)).setText("");
                }
                // VOICE gets voice_cp, TEXT_MESSAGE and the other type tested with it get text_cp,
                // and any other type falls to envelope. equals is called on getType()'s result, so
                // it must not be null.
                ContactPointType localContactPointType = localListItem.getType();
                if (localContactPointType.equals(ContactPointType.VOICE))
                    ((ImageView)localContactDetailsCell.findViewById(R.id.modality_image)).setImageResource(R.drawable.voice_cp);
                else if ((localContactPointType.equals(ContactPointType.TEXT_MESSAGE)) || (localContactPointType.equals(ContactPointType.BLACKBERRY)))
                    ((ImageView)localContactDetailsCell.findViewById(R.id.modality_image)).setImageResource(R.drawable.text_cp);
                else
                    ((ImageView)localContactDetailsCell.findViewById(R.id.modality_image)).setImageResource(R.drawable.envelope);
                return localContactDetailsCell;
            }
            case 3:
            {
                // The cast means simple_text_vie_cell's root must be a LinearLayout. A new row is
                // inflated with no parent, so its root's layout_ attributes are not applied and
                // the list gives it default params.
                View localView = (LinearLayout)paramView;
                IMSLocationsActivity localIMSLocationsActivity = (IMSLocationsActivity)this.host;
                if (localView == null)
                    localView = localIMSLocationsActivity.getLayoutInflater().inflate(R.layout.simple_text_vie_cell, null);
                ((TextView)localView.findViewById(R.id.text)).setText(((Displayable)localIMSLocationsActivity.items.get(paramInt)).getName());
                return localView;
            }
            case 5:
            {
                DeviceCell localDeviceCell = (DeviceCell)paramView;
                SpecifyDevicesActivity localSpecifyDevicesActivity = (SpecifyDevicesActivity)this.host;
                if (localDeviceCell == null)
                {
                    Context localContext5 = localSpecifyDevicesActivity.context;
                    localDeviceCell = new DeviceCell(localContext5);
                    LayoutInflater localLayoutInflater3 = (LayoutInflater)localContext5.getSystemService("layout_inflater");
                    if (localLayoutInflater3 != null)
                        localLayoutInflater3.inflate(R.layout.device_cell, localDeviceCell);
                    // The check box is made non-clickable so it does not take the row's touches;
                    // its look comes only from the state set on each bind.
                    localDeviceCell.findViewById(R.id.check_box).setClickable(false);
                }
                String str7 = localSpecifyDevicesActivity.deviceLabels[paramInt];
                ((TextView)localDeviceCell.findViewById(R.id.device_label)).setText(str7);
                // selectedDevices holds row positions as Integer; a selected position gets state 0
                // and any other gets 2, then applyState is called. With selectedDevices {0, 2},
                // row 2 gets 0 and row 1 gets 2.
                boolean bool = localSpecifyDevicesActivity.selectedDevices.contains(Integer.valueOf(paramInt));
                CustomCheckBox localCustomCheckBox = (CustomCheckBox)localDeviceCell.findViewById(R.id.check_box);
                localCustomCheckBox.state = !bool ? 2 : 0;
                localCustomCheckBox.applyState();
                return localDeviceCell;
            }
            case 4:
            {
                TagCell localTagCell = (TagCell)paramView;
                IMSTagActivity localIMSTagActivity = (IMSTagActivity)this.host;
                Contact localContact = (Contact)localIMSTagActivity.items.get(paramInt);
                if (localTagCell == null)
                {
                    Context localContext8 = localIMSTagActivity.context;
                    localTagCell = new TagCell(localContext8);
                    LayoutInflater localLayoutInflater8 = (LayoutInflater)localContext8.getSystemService("layout_inflater");
                    // Tags reuse the device_cell layout, so the label and check box ids are the
                    // same as in the device kind.
                    if (localLayoutInflater8 != null)
                        localLayoutInflater8.inflate(R.layout.device_cell, localTagCell);
                    // Non-clickable for the same reason as in the device kind, leaving touches to
                    // the row.
                    localTagCell.findViewById(R.id.check_box).setClickable(false);
                }
                String str8 = localContact.displayName;
                ((TextView)localTagCell.findViewById(R.id.device_label)).setText(str8);
                CustomCheckBox localCustomCheckBox = (CustomCheckBox)localTagCell.findViewById(R.id.check_box);
                // Every row starts at state 2. It switches to 0 at the first selected contact with
                // an equal name, so contacts sharing a name all show selected.
                // `localContact.displayName` must be non-null.
                localCustomCheckBox.state = 2;
                localCustomCheckBox.applyState();
                for (Contact localSelected : (Vector<Contact>)localIMSTagActivity.selectedTags)
                {
                    if (!localContact.displayName.equals(localSelected.displayName))
                        continue;
                    CustomCheckBox localSelectedBox = (CustomCheckBox)localTagCell.findViewById(R.id.check_box);
                    localSelectedBox.state = 0;
                    localSelectedBox.applyState();
                    break;
                }
                return localTagCell;
            }
        }
    }

    /**
     * Kinds 1 and 2 fall through and declare 2 view types; others keep BaseAdapter's 1. Either
     * value is valid, since every getItemViewType answer here is 0, below both counts.
     */
    public int getViewTypeCount()
    {
        switch (this.kind)
        {
        default:
            return super.getViewTypeCount();
        case 2:
        case 1:
        }
        return 2;
    }
}
