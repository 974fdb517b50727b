/*
 * Serves two screens: picking recipients within one group, and picking groups for a message.
 * Tapping a group opens the recipient screen for a result, with the row position as request code.
 * That screen's done button returns the final recipient count as the result code. Before
 * finishing, the recipient screen writes each added and removed id into
 * SelectionManager.groupStates for its message and group, and deletes the group's message when no
 * recipient remains.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;
import com.obmerex.mobile.activities.BaseActivity;
import com.obmerex.mobile.activities.ContactDetailsActivity;
import com.obmerex.mobile.activities.ContactsLookupActivity;
import com.obmerex.mobile.activities.SelectGroupsActivity;
import com.obmerex.mobile.activities.SynchronizationActivity;

import app.core.GroupState;
import app.core.SelectionManager;
import app.task.BackgroundTask;
import app.model.DelegatingEndpoint;
import app.model.DelegatingInfo;
import app.sync.ActivityTask;
import app.sync.ReportUtils;
import executor.BackgroundExecutor;
import app.util.DateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import app.log.Trace;

/**
 * One view serves two screens. In mode 0 the host activity is cast to ContactsLookupActivity,
 * and in any other mode to SelectGroupsActivity, so activity must be set to the matching type
 * before any callback arrives.
 */
public final class SelectionView extends BaseDialogView implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
	public ListView listView;

	public TextView dateLabel;
	public Toast toast;

	public BaseActivity activity;
	public boolean selectedOnly;
	public int selectedCount;

	public EditText searchEdit;
	/**
	 * 0 selects the recipient screen and any other value selects the group screen; the value is
	 * fixed at construction.
	 */
	public final int mode;

	public SelectionView(Context context, int mode)
	{
		super(context);
		this.mode = mode;
	}

	public final void onClick(View view)
	{
		switch (mode)
		{
			case 0:
				if (view.getId() == R.id.done_button)
				{
					ContactsLookupActivity activity = (ContactsLookupActivity) this.activity;

					// The total count becomes the result code, which the group screen receives
					// along with the request code it used, that is, the tapped row's position.
					activity.setResult(activity.totalCount());

					// Record each added recipient in the cached group state
					for (Long item : (ArrayList<Long>) activity.addedIds)
					{
						String messageId = activity.messageId;
						long groupId = activity.groupId;
						// The session binder is cast to String and used as the user name for each
						// update.
						String userName = (String) SWNApplication.session.binder;

						Hashtable hashtable = new Hashtable<>();
						hashtable.put("userName", userName);
						hashtable.put("messageID", messageId);
						hashtable.put("receipientID", item);
						hashtable.put("groupID", groupId);
						Trace.enter(SelectionManager.class.getName(), "addRecipient", hashtable);
						BackgroundTask.afterTrace();

						// This is called once for every recipient, before each lookup in
						// SelectionManager.groupStates.
						SelectionManager.checkCurrentMessage(messageId);
						// A group that is not cached yet is created through addGroup with the user
						// name and message id before its state is read.
						if (!SelectionManager.groupStates.containsKey(groupId))
						{
							SelectionManager.addGroup(groupId, userName, messageId);
						}

						GroupState state = (GroupState) SelectionManager.groupStates.get(groupId);
						// The group is marked selected, the id is appended to its recipients, and
						// the state is stored back under the same group key.
						state.selected = true;
						state.recipients.add(item);
						SelectionManager.groupStates.put(groupId, state);

						Trace.exit(SelectionManager.class.getName(), "addRecipient");
						BackgroundTask.afterTrace();
					}

					// Drop each removed recipient from the cached group state
					for (Long item : (ArrayList<Long>) activity.removedIds)
					{
						String messageId = activity.messageId;
						long groupId = activity.groupId;
						String userName = (String) SWNApplication.session.binder;

						Hashtable hashtable = new Hashtable<>();
						hashtable.put("userName", userName);
						hashtable.put("messageID", messageId);
						hashtable.put("receipientID", item);
						hashtable.put("groupID", groupId);
						Trace.enter(SelectionManager.class.getName(), "deleteRecipient", hashtable);
						BackgroundTask.afterTrace();

						SelectionManager.checkCurrentMessage(messageId);
						// A removal for a group that is not cached leaves the map unchanged, and
						// only the report below still runs.
						if (SelectionManager.groupStates.containsKey(groupId))
						{
							GroupState state = (GroupState) SelectionManager.groupStates.get(groupId);
							Vector recipientIds = state.recipients;
							if (recipientIds.contains(item))
							{
								recipientIds.remove(item);
							}
							// A group whose last recipient is removed is dropped from the map, so
							// a later add recreates it through addGroup.
							if (recipientIds.size() == 0)
							{
								SelectionManager.groupStates.remove(Long.valueOf(groupId));
							}
						}

						ReportUtils.report("deleteRecipient", SelectionManager.class);
					}

					// Once no recipient remains, the group's message is deleted through the data
					// provider for this session.
					if (activity.totalCount() == 0)
					{
						activity.dataProvider.deleteGroupMessage(SWNApplication.session, activity.messageId, activity.groupId);
					}

					// finish comes after setResult so that the result reaches the group screen.
					activity.finish();
				}
				break;
				
			default:
				if (view.getId() == R.id.done_button)
				{
					SelectGroupsActivity activity = (SelectGroupsActivity) this.activity;
					// While the group screen is loading, the done button does nothing. Otherwise a
					// progress message is shown and an ActivityTask built with 8 runs on a
					// background thread.
					if (!activity.loading)
					{
						activity.view.showProgress(activity.getResources().getString(R.string.addressees_summary));
						activity.getResources().getString(R.string.addressees_summary);

						BackgroundExecutor.newThread(new ActivityTask(activity, 8)).start();
					}
				}
				
				if (view.getId() == R.id.sync_button)
				{
					SelectGroupsActivity activity = (SelectGroupsActivity) this.activity;
					// The synchronization screen is opened for a result with request code 1.
					activity.startActivityForResult(new Intent(activity, SynchronizationActivity.class), 1);
				}
				break;
		}
	}

	public final void onItemClick(AdapterView adapterView, View view, int position, long l)
	{
		switch (mode)
		{
			case 0:
				ContactsLookupActivity activity = (ContactsLookupActivity) this.activity;

				// Rows below the recipient count open that contact's details; the row after them
				// is the footer that loads more.
				if (position < activity.recipients.size())
				{
					long contactId = ((DelegatingInfo) activity.recipients.get(position)).delegate.getTimestamp();
					activity.startActivity(new Intent(activity, ContactDetailsActivity.class).putExtra("CONTACT_ID", contactId));
				}
				else
				{
					if (!activity.loadingMore)
					{
						// loadingMore is set before the request, so a second tap during loading
						// does not ask again. page is pre-incremented, so page 3 is requested
						// after page 2.
						activity.loadingMore = true;

						activity.loadPage(++activity.page, false);
					}
				}
				break;
				
			default:
				SelectGroupsActivity activity2 = (SelectGroupsActivity) this.activity;

				if (position < activity2.visibleItems.size())
				{
					DelegatingEndpoint item = (DelegatingEndpoint) activity2.visibleItems.get(position);

					long endpointId = item.endpoint.getId();
					String endpointName = item.endpoint.getName();
					// A group without a timeout policy passes 0 as its selected recipient count;
					// otherwise the policy's position is passed.
					long endpointNRecipients = item.timeoutPolicy == null ? 0L : item.timeoutPolicy.position;
					String messageId = activity2.messageId;

					// The row position is the request code, which ties the returned count to this
					// row.
					activity2.startActivityForResult(new Intent(activity2, ContactsLookupActivity.class).putExtra("GROUP_ID",
							endpointId).putExtra("GROUP_NAME", endpointName).putExtra("SELECTED_RECIPIENTS_COUNT",
							endpointNRecipients).putExtra("MESSAGE_ID", messageId), position);
				}
				else
				{
					if (!activity2.loading)
					{
						// loading is set first, so repeated taps request only one page, and
						// pageNumber moves to the page being requested.
						activity2.loading = true;

						activity2.loadGroups(++activity2.pageNumber, false);
					}
				}
				break;
		}
	}

	public final void onItemSelected(AdapterView adapterView, View view, int position, long l)
	{
		switch (mode)
		{
			case 0:
				ContactsLookupActivity activity = (ContactsLookupActivity) this.activity;

				// Selecting the footer row also loads the next page, unless one is already
				// loading, as a tap does.
				if (position >= activity.recipients.size() && !activity.loadingMore)
				{
					activity.loadingMore = true;
					activity.loadPage(++activity.page, false);
				}
				break;
				
			default:
				SelectGroupsActivity activity2 = (SelectGroupsActivity) this.activity;

				// The same footer rule applies to the group screen, guarded by loading.
				if (position >= activity2.visibleItems.size() && !activity2.loading)
				{
					activity2.loading = true;
					activity2.loadGroups(++activity2.pageNumber, false);
				}
				break;
		}
	}

	private final void onListReset(AdapterView adapterView)
	{
	}

	public final void onNothingSelected(AdapterView adapterView)
	{
		switch (mode)
		{
			default:
				break;
		}
	}

	public Boolean prepareMenu(Menu menu)
	{
		// In selected-only mode the item always offers Show All. Otherwise it offers Show
		// Selected, enabled only when selectedCount is nonzero.
		if (selectedOnly)
		{
			menu.findItem(R.id.selected_only).setEnabled(true);
			menu.findItem(R.id.selected_only).setTitle("Show All");
			menu.findItem(R.id.selected_only).setIcon(R.drawable.ic_menu_allfriends);
		}
		else
		{
			menu.findItem(R.id.selected_only).setEnabled(selectedCount == 0 ? false : true);
			menu.findItem(R.id.selected_only).setTitle("Show Selected");
			menu.findItem(R.id.selected_only).setIcon(R.drawable.ic_menu_mark);
		}

		return true;
	}

	private final void onSelectionCleared(AdapterView adapterView)
	{
	}

	public void setTimestamp(DateTime contactInfo, boolean selected)
	{
		// Selected timestamps show in opaque red (ARGB 0xffff0000); others use the label color.
		if (selected)
			dateLabel.setTextColor(0xffff0000);
		else
			dateLabel.setTextColor(getResources().getColor(R.color.label_color));

		if (contactInfo != null)
		{
			// Style 3 is DateFormat.SHORT, so the label shows the short time followed by the short
			// date.
			dateLabel.setText(DateFormat.getTimeInstance(3).format(new Date(contactInfo.timestamp))
					+ " "
					+ DateFormat.getDateInstance(3).format(new Date(contactInfo.timestamp)));
		}
		else
		{
			// With no timestamp the label reads None in the label color, even when selected is
			// true.
			dateLabel.setText("None");
			dateLabel.setTextColor(getResources().getColor(R.color.label_color));
		}
	}

	@Override
	public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		// Both branches call the superclass the same way, so every mode keeps the default focus
		// handling.
		switch (mode)
		{
			case 1:
				super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
				break;
				
			default:
				super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
				break;
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility)
	{
		switch (mode)
		{
			case 1:
				super.onWindowVisibilityChanged(visibility);
				break;
				
			default:
				super.onWindowVisibilityChanged(visibility);
				break;
		}
	}
}
