/*
 * Narrows one of four list screens to the items matching the search text, with mode picking the
 * screen and how the panel is cast. Only onTextChanged acts: it rereads and trims the panel's
 * search field, and on blank text puts the screen's full loaded list back into its list adapter.
 * Other text rebuilds the screen's matched list from its loaded list by substring tests and puts
 * that into the adapter instead, creating and attaching an adapter on first use. When nothing
 * matches, any adapter rows are cleared and the screen's toast is shown, and only a later blank
 * search cancels it.
 */
package app.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.data.Recipient;
import app.model.DelegatingEndpoint;
import app.model.DelegatingInfo;
import app.model.Endpoint;
import app.sync.ActivityListAdapter;
import app.sync.MixedListAdapter;

import com.obmerex.mobile.activities.ContactsListActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.GroupsListActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;

import java.util.Hashtable;

public final class SearchTextWatcher implements TextWatcher {

    /**
     * 0 is the contacts list panel, 1 is contacts lookup through SelectionView, 2 is the
     * groups list view, and any other value is the select-groups screen through SelectionView.
     */
    public final int mode;

    /**
     * Its class must suit mode (ContactsListPanel for 0, GroupsListView for 2, SelectionView for
     * the rest), because onTextChanged casts it without a check and a mismatch throws
     * ClassCastException on the first keystroke.
     */
    public final BaseDialogView panel;

    public SearchTextWatcher(BaseDialogView panel, int mode) {
        this.mode = mode;
        this.panel = panel;
    }

    /**
     * Nothing happens here; all filtering runs in onTextChanged, once per edit.
     */
    @Override // android.text.TextWatcher
    public final void afterTextChanged(Editable editable) {
    }

    @Override // android.text.TextWatcher
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        BaseDialogView baseDialogView = this.panel;
        // The branch depends only on mode; s, start, before and count go unused, so every call
        // filters the whole trimmed field text from scratch, and typing 'ann' one letter at a time
        // ends in the same state as pasting it.
        switch (this.mode) {
            case 0:
                ContactsListPanel contactsListPanel = (ContactsListPanel) baseDialogView;
                // Empty or whitespace-only text restores the full list, drops the typed query so
                // later loads are not narrowed by it, and cancels the no-results toast.
                if (contactsListPanel.searchField.getText().toString().trim().length() <= 0) {
                    ContactsListActivity contactsListActivity = contactsListPanel.activity;
                    contactsListActivity.contentView.toast.cancel();
                    contactsListActivity.searchParams = null;
                    // With no adapter yet, one is built over loadedContacts itself, attached, and
                    // the method returns; with an adapter, its host activity's contacts list is
                    // cleared and refilled from loadedContacts so the same adapter stays attached.
                    if (contactsListActivity.adapter == null) {
                        contactsListActivity.adapter = new ActivityListAdapter(contactsListActivity, contactsListActivity.loadedContacts);
                        contactsListActivity.contentView.listView.setAdapter(contactsListActivity.adapter);
                        return;
                    }
                    ((ContactsListActivity) contactsListActivity.adapter.host).contacts.clear();
                    ((ContactsListActivity) contactsListActivity.adapter.host).contacts.addAll(contactsListActivity.loadedContacts);
                    // notifyDataSetChanged makes the ListView redraw from the refilled host list.
                    contactsListActivity.adapter.notifyDataSetChanged();
                    contactsListActivity.adapter.notifyDataSetChanged();
                    return;
                }
                ContactsListActivity contactsListActivity2 = contactsListPanel.activity;
                // Trimming means ' ann ' is searched as 'ann', and its case is kept for the tests
                // below.
                String trim = contactsListPanel.searchField.getText().toString().trim();
                contactsListActivity2.getClass();
                // A new Hashtable replaces searchParams on every keystroke, holding the trimmed
                // text under the key FullName; queryLength stores its length, 3 for 'ann'.
                Hashtable hashtable = new Hashtable();
                contactsListActivity2.searchParams = hashtable;
                hashtable.put("FullName", trim);
                contactsListActivity2.queryLength = trim.length();
                // matchedContacts is emptied first so results of the previous keystroke do not
                // carry over.
                contactsListActivity2.matchedContacts.clear();
                // Only contacts already in loadedContacts are searched; entries that are not
                // loaded are never matched here.
                for (int i5 = 0; i5 < contactsListActivity2.loadedContacts.size(); i5++) {
                    Recipient playlist = (Recipient) contactsListActivity2.loadedContacts.get(i5);
                    // The first and last name are joined by one space, so a query can match across
                    // the two fields.
                    String str = playlist.firstName + " " + playlist.lastName;
                    // Names shorter than the query are skipped, as they cannot contain it; e.g. a
                    // 6-character query never tests 'Jo Li', 5 characters long, while a name of
                    // equal length is still tested.
                    if (contactsListActivity2.queryLength <= str.length()) {
                        // The five tests run in order and the first hit adds the contact once. A
                        // startsWith or endsWith hit is also a contains hit, so each test amounts
                        // to a substring check. For 'Anna Smith', 'ann' matches the lowercased
                        // name, 'ANN' the uppercased name, 'Ann' only the last, unchanged test,
                        // and a mixed query such as 'aNN' matches none.
                        if (str.toLowerCase().startsWith(trim) || str.toLowerCase().endsWith(trim) || str.toLowerCase().contains(trim)) {
                            contactsListActivity2.matchedContacts.add(playlist);
                        } else if (str.toUpperCase().startsWith(trim) || str.toUpperCase().endsWith(trim) || str.toUpperCase().contains(trim)) {
                            contactsListActivity2.matchedContacts.add(playlist);
                        } else if (str.startsWith(trim.toLowerCase()) || str.endsWith(trim.toLowerCase()) || str.contains(trim.toLowerCase())) {
                            contactsListActivity2.matchedContacts.add(playlist);
                        } else if (str.startsWith(trim.toUpperCase()) || str.endsWith(trim.toUpperCase()) || str.contains(trim.toUpperCase())) {
                            contactsListActivity2.matchedContacts.add(playlist);
                        } else if (str.contains(trim) || str.endsWith(trim) || str.startsWith(trim)) {
                            contactsListActivity2.matchedContacts.add(playlist);
                        }
                    }
                }
                if (contactsListActivity2.matchedContacts.size() > 0) {
                    // A first adapter wraps matchedContacts directly; an existing adapter stays
                    // attached and gets its host contacts list cleared and refilled with the
                    // matches.
                    if (contactsListActivity2.adapter == null) {
                        ActivityListAdapter activityListAdapter = contactsListActivity2.adapter = new ActivityListAdapter(contactsListActivity2, contactsListActivity2.matchedContacts);
                        contactsListActivity2.contentView.listView.setAdapter(activityListAdapter);
                        return;
                    }
                    ((ContactsListActivity) contactsListActivity2.adapter.host).contacts.clear();
                    ((ContactsListActivity) contactsListActivity2.adapter.host).contacts.addAll(contactsListActivity2.matchedContacts);
                    contactsListActivity2.adapter.notifyDataSetChanged();
                    contactsListActivity2.adapter.notifyDataSetChanged();
                    return;
                } else {
                    // With no matches the rows are emptied only when an adapter exists, and
                    // searchParams keeps the query that found nothing.
                    if (contactsListActivity2.adapter != null) {
                        ((ContactsListActivity) contactsListActivity2.adapter.host).contacts.clear();
                        contactsListActivity2.adapter.notifyDataSetChanged();
                    }
                    // The toast is shown again on every keystroke that matches nothing and is not
                    // cancelled when a later query does match.
                    contactsListActivity2.contentView.toast.setGravity(17, 0, 0);
                    contactsListActivity2.contentView.toast.show();
                    return;
                }
            case 1:
                // Mode 1 repeats the mode 0 steps for the contacts lookup screen: a
                // MixedListAdapter whose owner holds the recipients list, loadedRecipients as the
                // source and matchedRecipients as the result.
                SelectionView selectionListener = (SelectionView) baseDialogView;
                if (selectionListener.searchEdit.getText().toString().trim().length() <= 0) {
                    ContactsLookupActivity contactsLookupActivity = (ContactsLookupActivity) selectionListener.activity;
                    contactsLookupActivity.contentView.toast.cancel();
                    contactsLookupActivity.searchParams = null;
                    // The first adapter wraps loadedRecipients itself; later restores copy it into
                    // the owner's recipients list.
                    if (contactsLookupActivity.adapter == null) {
                        contactsLookupActivity.adapter = new MixedListAdapter(contactsLookupActivity, contactsLookupActivity.loadedRecipients);
                        contactsLookupActivity.contentView.listView.setAdapter(contactsLookupActivity.adapter);
                        return;
                    }
                    ((ContactsLookupActivity) contactsLookupActivity.adapter.owner).recipients.clear();
                    ((ContactsLookupActivity) contactsLookupActivity.adapter.owner).recipients.addAll(contactsLookupActivity.loadedRecipients);
                    contactsLookupActivity.adapter.notifyDataSetChanged();
                    contactsLookupActivity.adapter.notifyDataSetChanged();
                    return;
                }
                ContactsLookupActivity contactsLookupActivity2 = (ContactsLookupActivity) selectionListener.activity;
                String trim2 = selectionListener.searchEdit.getText().toString().trim();
                contactsLookupActivity2.getClass();
                Hashtable hashtable2 = new Hashtable();
                // searchParams and queryLength are set just as in mode 0, under FullName.
                contactsLookupActivity2.searchParams = hashtable2;
                hashtable2.put("FullName", trim2);
                contactsLookupActivity2.queryLength = trim2.length();
                contactsLookupActivity2.matchedRecipients.clear();
                for (int i6 = 0; i6 < contactsLookupActivity2.loadedRecipients.size(); i6++) {
                    DelegatingInfo delegatingInfo = (DelegatingInfo) contactsLookupActivity2.loadedRecipients.get(i6);
                    // A recipient's text is its delegate's label and value joined by a space; e.g.
                    // label 'Home' and value 'B2' give 'Home B2', and 'e b' matches across them
                    // through the lowercase test.
                    String str2 = delegatingInfo.delegate.getLabel() + " " + delegatingInfo.delegate.getValue();
                    // Same length guard and same five case tests as mode 0.
                    if (contactsLookupActivity2.queryLength <= str2.length()) {
                        if (str2.toLowerCase().startsWith(trim2) || str2.toLowerCase().endsWith(trim2) || str2.toLowerCase().contains(trim2)) {
                            contactsLookupActivity2.matchedRecipients.add(delegatingInfo);
                        } else if (str2.toUpperCase().startsWith(trim2) || str2.toUpperCase().endsWith(trim2) || str2.toUpperCase().contains(trim2)) {
                            contactsLookupActivity2.matchedRecipients.add(delegatingInfo);
                        } else if (str2.startsWith(trim2.toLowerCase()) || str2.endsWith(trim2.toLowerCase()) || str2.contains(trim2.toLowerCase())) {
                            contactsLookupActivity2.matchedRecipients.add(delegatingInfo);
                        } else if (str2.startsWith(trim2.toUpperCase()) || str2.endsWith(trim2.toUpperCase()) || str2.contains(trim2.toUpperCase())) {
                            contactsLookupActivity2.matchedRecipients.add(delegatingInfo);
                        } else if (str2.contains(trim2) || str2.endsWith(trim2) || str2.startsWith(trim2)) {
                            contactsLookupActivity2.matchedRecipients.add(delegatingInfo);
                        }
                    }
                }
                if (contactsLookupActivity2.matchedRecipients.size() > 0) {
                    if (contactsLookupActivity2.adapter == null) {
                        // A first adapter wraps matchedRecipients directly; otherwise the owner's
                        // recipients list is cleared and refilled from it.
                        MixedListAdapter mixedListAdapter = contactsLookupActivity2.adapter = new MixedListAdapter(contactsLookupActivity2, contactsLookupActivity2.matchedRecipients);
                        contactsLookupActivity2.contentView.listView.setAdapter(mixedListAdapter);
                        return;
                    }
                    ((ContactsLookupActivity) contactsLookupActivity2.adapter.owner).recipients.clear();
                    ((ContactsLookupActivity) contactsLookupActivity2.adapter.owner).recipients.addAll(contactsLookupActivity2.matchedRecipients);
                    contactsLookupActivity2.adapter.notifyDataSetChanged();
                    contactsLookupActivity2.adapter.notifyDataSetChanged();
                    return;
                } else {
                    // loadedRecipients is never changed while filtering, so clearing the field
                    // later brings every loaded recipient back.
                    if (contactsLookupActivity2.adapter != null) {
                        ((ContactsLookupActivity) contactsLookupActivity2.adapter.owner).recipients.clear();
                        contactsLookupActivity2.adapter.notifyDataSetChanged();
                    }
                    contactsLookupActivity2.contentView.toast.setGravity(17, 0, 0);
                    contactsLookupActivity2.contentView.toast.show();
                    return;
                }
            case 2:
                // Mode 2 filters the groups list screen and, unlike modes 0 and 1, touches no
                // searchParams; its list view is screen.groupsList.
                GroupsListView groupsListView = (GroupsListView) baseDialogView;
                if (groupsListView.searchInput.getText().toString().trim().length() <= 0) {
                    GroupsListActivity groupsListActivity = groupsListView.activity;
                    groupsListActivity.screen.toast.cancel();
                    // The first adapter wraps loadedGroups itself; with an adapter, its host's
                    // groups list is cleared and refilled from loadedGroups.
                    if (groupsListActivity.adapter == null) {
                        groupsListActivity.adapter = new ActivityListAdapter(groupsListActivity, groupsListActivity.loadedGroups);
                        groupsListActivity.screen.groupsList.setAdapter(groupsListActivity.adapter);
                        return;
                    }
                    ((GroupsListActivity) groupsListActivity.adapter.host).groups.clear();
                    ((GroupsListActivity) groupsListActivity.adapter.host).groups.addAll(groupsListActivity.loadedGroups);
                    groupsListActivity.adapter.notifyDataSetChanged();
                    groupsListActivity.adapter.notifyDataSetChanged();
                    return;
                }
                GroupsListActivity groupsListActivity2 = groupsListView.activity;
                String trim3 = groupsListView.searchInput.getText().toString().trim();
                // Here matchedGroups is cleared before queryLength is set; both are ready before
                // the loop reads queryLength for each group.
                groupsListActivity2.matchedGroups.clear();
                groupsListActivity2.queryLength = trim3.length();
                for (int i7 = 0; i7 < groupsListActivity2.loadedGroups.size(); i7++) {
                    Endpoint endpoint = (Endpoint) groupsListActivity2.loadedGroups.get(i7);
                    // Groups match on name and address joined by a space; e.g. name 'Team' and
                    // address 'A1' give 'Team A1', which the query 'm a' matches through the
                    // lowercase test and 'TEAM' through the uppercase test.
                    String str3 = endpoint.getName() + " " + endpoint.getAddress();
                    if (groupsListActivity2.queryLength <= str3.length()) {
                        if (str3.toLowerCase().startsWith(trim3) || str3.toLowerCase().endsWith(trim3) || str3.toLowerCase().contains(trim3)) {
                            groupsListActivity2.matchedGroups.add(endpoint);
                        } else if (str3.toUpperCase().startsWith(trim3) || str3.toUpperCase().endsWith(trim3) || str3.toUpperCase().contains(trim3)) {
                            groupsListActivity2.matchedGroups.add(endpoint);
                        } else if (str3.startsWith(trim3.toLowerCase()) || str3.endsWith(trim3.toLowerCase()) || str3.contains(trim3.toLowerCase())) {
                            groupsListActivity2.matchedGroups.add(endpoint);
                        } else if (str3.startsWith(trim3.toUpperCase()) || str3.endsWith(trim3.toUpperCase()) || str3.contains(trim3.toUpperCase())) {
                            groupsListActivity2.matchedGroups.add(endpoint);
                        } else if (str3.contains(trim3) || str3.endsWith(trim3) || str3.startsWith(trim3)) {
                            groupsListActivity2.matchedGroups.add(endpoint);
                        }
                    }
                }
                if (groupsListActivity2.matchedGroups.size() > 0) {
                    if (groupsListActivity2.adapter == null) {
                        // A first adapter wraps matchedGroups directly; an existing one gets its
                        // host's groups list cleared and refilled from the matches.
                        ActivityListAdapter activityListAdapter2 = groupsListActivity2.adapter = new ActivityListAdapter(groupsListActivity2, groupsListActivity2.matchedGroups);
                        groupsListActivity2.screen.groupsList.setAdapter(activityListAdapter2);
                        return;
                    }
                    ((GroupsListActivity) groupsListActivity2.adapter.host).groups.clear();
                    ((GroupsListActivity) groupsListActivity2.adapter.host).groups.addAll(groupsListActivity2.matchedGroups);
                    groupsListActivity2.adapter.notifyDataSetChanged();
                    groupsListActivity2.adapter.notifyDataSetChanged();
                    return;
                } else {
                    // Without an adapter no rows show, so there are none to empty.
                    if (groupsListActivity2.adapter != null) {
                        ((GroupsListActivity) groupsListActivity2.adapter.host).groups.clear();
                        groupsListActivity2.adapter.notifyDataSetChanged();
                    }
                    // The toast appears for each keystroke that matches nothing and stays until a
                    // blank search cancels it or it expires.
                    groupsListActivity2.screen.toast.setGravity(17, 0, 0);
                    groupsListActivity2.screen.toast.show();
                    return;
                }
            default:
                // Any mode other than 0, 1 and 2 filters the select-groups screen, casting the
                // panel's activity to SelectGroupsActivity; like mode 2 it leaves searchParams
                // alone.
                SelectionView selectionListener2 = (SelectionView) baseDialogView;
                if (selectionListener2.searchEdit.getText().toString().trim().length() <= 0) {
                    SelectGroupsActivity selectGroupsActivity = (SelectGroupsActivity) selectionListener2.activity;
                    selectGroupsActivity.view.toast.cancel();
                    // The first adapter wraps allItems itself and is attached to view.listView.
                    if (selectGroupsActivity.adapter == null) {
                        selectGroupsActivity.adapter = new MixedListAdapter(selectGroupsActivity, selectGroupsActivity.allItems);
                        selectGroupsActivity.view.listView.setAdapter(selectGroupsActivity.adapter);
                        return;
                    }
                    ((SelectGroupsActivity) selectGroupsActivity.adapter.owner).visibleItems.clear();
                    // After the owner's visibleItems is cleared, allItems is handed to the
                    // adapter's addGroups and a single notify follows, unlike the direct addAll on
                    // the host list in the other modes.
                    selectGroupsActivity.adapter.addGroups(selectGroupsActivity.allItems);
                    selectGroupsActivity.adapter.notifyDataSetChanged();
                    return;
                }
                SelectGroupsActivity selectGroupsActivity2 = (SelectGroupsActivity) selectionListener2.activity;
                String trim4 = selectionListener2.searchEdit.getText().toString().trim();
                // matchedItems is emptied and queryLength set before the loop, as in mode 2.
                selectGroupsActivity2.matchedItems.clear();
                selectGroupsActivity2.queryLength = trim4.length();
                for (int i8 = 0; i8 < selectGroupsActivity2.allItems.size(); i8++) {
                    DelegatingEndpoint delegatingEndpoint = (DelegatingEndpoint) selectGroupsActivity2.allItems.get(i8);
                    // Each item is matched on its wrapped endpoint's name and address joined by a
                    // space, through the same length guard and five tests as the other modes.
                    String str4 = delegatingEndpoint.endpoint.getName() + " " + delegatingEndpoint.endpoint.getAddress();
                    if (selectGroupsActivity2.queryLength <= str4.length()) {
                        if (str4.toLowerCase().startsWith(trim4) || str4.toLowerCase().endsWith(trim4) || str4.toLowerCase().contains(trim4)) {
                            selectGroupsActivity2.matchedItems.add(delegatingEndpoint);
                        } else if (str4.toUpperCase().startsWith(trim4) || str4.toUpperCase().endsWith(trim4) || str4.toUpperCase().contains(trim4)) {
                            selectGroupsActivity2.matchedItems.add(delegatingEndpoint);
                        } else if (str4.startsWith(trim4.toLowerCase()) || str4.endsWith(trim4.toLowerCase()) || str4.contains(trim4.toLowerCase())) {
                            selectGroupsActivity2.matchedItems.add(delegatingEndpoint);
                        } else if (str4.startsWith(trim4.toUpperCase()) || str4.endsWith(trim4.toUpperCase()) || str4.contains(trim4.toUpperCase())) {
                            selectGroupsActivity2.matchedItems.add(delegatingEndpoint);
                        } else if (str4.contains(trim4) || str4.endsWith(trim4) || str4.startsWith(trim4)) {
                            selectGroupsActivity2.matchedItems.add(delegatingEndpoint);
                        }
                    }
                }
                if (selectGroupsActivity2.matchedItems.size() > 0) {
                    if (selectGroupsActivity2.adapter == null) {
                        // A first adapter wraps matchedItems directly and is attached; otherwise
                        // the matches go through visibleItems.clear and addGroups, the same way a
                        // blank search restores allItems.
                        MixedListAdapter mixedListAdapter2 = selectGroupsActivity2.adapter = new MixedListAdapter(selectGroupsActivity2, selectGroupsActivity2.matchedItems);
                        selectGroupsActivity2.view.listView.setAdapter(mixedListAdapter2);
                        return;
                    }
                    ((SelectGroupsActivity) selectGroupsActivity2.adapter.owner).visibleItems.clear();
                    selectGroupsActivity2.adapter.addGroups(selectGroupsActivity2.matchedItems);
                    selectGroupsActivity2.adapter.notifyDataSetChanged();
                    return;
                } else {
                    // Without an adapter no rows show, so there are none to empty.
                    if (selectGroupsActivity2.adapter != null) {
                        ((SelectGroupsActivity) selectGroupsActivity2.adapter.owner).visibleItems.clear();
                        selectGroupsActivity2.adapter.notifyDataSetChanged();
                    }
                    // allItems stays intact, so clearing the field afterwards restores every item.
                    selectGroupsActivity2.view.toast.setGravity(17, 0, 0);
                    selectGroupsActivity2.view.toast.show();
                    return;
                }
        }
    }

    private final void onBeforeText(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onTextUpdate(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onTextChange(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void onTextEvent(CharSequence charSequence, int i, int i2, int i3) {
    }

    private final void beforeEdit(Editable editable) {
    }

    private final void afterEdit(Editable editable) {
    }

    private final void onEdit(Editable editable) {
    }

    private final void onEditDone(Editable editable) {
    }
}
