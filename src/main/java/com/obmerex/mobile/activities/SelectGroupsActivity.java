/*
 * Lets the user tick groups for one message and keeps those choices in SelectionManager.
 * loadGroups first queries the local GroupRepository on the calling thread. On an error or an
 * empty page it turns showingLocal off and repeats the request through a background
 * ActivityDataTask. Local pages go straight to onGroupsLoaded. It wraps each group with its stored
 * selection, appends the wrappers to visibleItems and allItems, and requests the next page until
 * the last one, so the whole list is loaded up front. Ticks go through onItemChecked. The options
 * menu and the Menu-key dialog switch between the local, online and selected-only views, and the
 * sync button's state comes from the user's last sync time.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import app.log.Trace;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import app.core.SelectionManager;

import app.data.SendRecord;

import app.dialog.OptionsDialogListener;

import app.messaging.GroupRepository;
import app.messaging.MessageService;
import app.messaging.UserSettingsStore;

import app.model.Checkpoint;
import app.model.DelegatingEndpoint;
import app.model.Endpoint;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;

import app.state.AppState;

import app.sync.ActivityDataTask;
import app.sync.DialogActionListener;
import app.sync.DialogDismissListener;
import app.sync.MixedListAdapter;
import app.sync.ReportUtils;

import app.task.BackgroundTask;

import app.ui.BaseDialogView;
import app.ui.ButtonClickListener;
import app.ui.SearchTextWatcher;
import app.ui.SelectGroupsConfirmListener;
import app.ui.SelectionView;

import executor.BackgroundExecutor;
import app.util.DateTime;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Lets the user pick groups for the message named by the MESSAGE_ID extra. showingLocal true
 * means groups come from the local repository on this thread; false means they are fetched by a
 * background task.
 */
public class SelectGroupsActivity extends BaseActivity
{
	public SelectionView view;
	public GroupRepository groupsRepository;
	public MessageService store;
	public UserSettingsStore settingsRepository;
	
	/**
	 * Adapter positions, onActivityResult request codes and onItemChecked indexes all refer to
	 * visibleItems. allItems holds the loaded list the filter picks from; page 1 clears both.
	 */
	public Vector visibleItems, matchedItems, allItems;
	public MixedListAdapter adapter;
	/**
	 * Page most recently requested through loadGroups, not the last one displayed. It stays 0
	 * until the first onResume.
	 */
	public int pageNumber;
	public String messageId;
	/**
	 * loading is cleared after each page is merged. showingLocal selects the local source on the
	 * calling thread; it starts true, and any fallback, online request or selected-only toggle
	 * sets it false.
	 */
	public boolean loading, showingLocal;
	/**
	 * Group ids passed to the local query when it is non-empty. setShowSelectedOnly fills or
	 * empties it.
	 */
	public Vector selectedIds;
	
	/**
	 * Search text from the last search intent, read only by the local query. onGroupsLoaded clears
	 * it when a first page of results comes back empty.
	 */
	public String searchQuery = null;
	/**
	 * Running count of checked groups. onItemChecked adjusts it, and every merged page replaces it
	 * with the count from SelectionManager.
	 */
	public int selectedCount = 0;
	public int queryLength = 0;
	public static final int DEFAULT_VALUE = 0; 
	
	@Override
	public final BaseDialogView getView() {
		return view;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select Group");
		
		// Initialize variables and fields.
		visibleItems = new Vector();
		matchedItems = new Vector();
		allItems = new Vector();
		groupsRepository = services.createRecipientCall();
		settingsRepository = services.createSettingsCall();
		store = services.createAlertCall();
		pageNumber = 0;
		messageId = getIntent().getExtras().getString("MESSAGE_ID");
		view = new SelectionView(context, 1);
		view.selectedCount = 0;
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null) inflater.inflate(R.layout.select_groups, view);
		// Built once and kept on the view, so onKeyDown can cancel it.
		view.toast = Toast.makeText(context, "No Groups Found", Toast.LENGTH_SHORT);
		EditText searchBar = view.searchEdit = (EditText) view.findViewById(R.id.edt_searchbar);
		ListView list = (ListView) view.findViewById(R.id.groups_list);
		view.listView = list;
		list.setVerticalFadingEdgeEnabled(false);
		list.setOnItemClickListener(view);
		list.setOnItemSelectedListener(view);
		view.dateLabel = (TextView) view.findViewById(R.id.sync_date_label);
		((ImageButton) view.findViewById(R.id.sync_button)).setOnClickListener(view);
		((Button) view.findViewById(R.id.done_button)).setOnClickListener(view);
		view.findViewById(R.id.show_all_button).setOnClickListener(new ButtonClickListener(view, 1));
		searchBar.addTextChangedListener(new SearchTextWatcher(view, 3));
		view.activity = this;
		adapter = new MixedListAdapter(this, this, 2);
		view.listView.setAdapter(adapter);
		// Every first load tries the local repository before going online.
		showingLocal = true;
		selectedIds = new Vector();
		
		setContentView(view);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// The pre-increment makes pageNumber 1 before the call, the same page that loadGroups
		// records.
		if(pageNumber == 0) loadGroups(++pageNumber, false);
		
		// Determine if we should enable or disable the button.
		SendRecord user = settingsRepository.loadUserSettings(SWNApplication.session);
		
		// If this user has never synced before,
		// enable the sync button.
		if(user.timestamp < 0) {
			view.setTimestamp(null, true);
		} else {
			Date lastSync = new Date(user.timestamp);
			Date nextSync = (Date)lastSync.clone();
			// Date.setHours is lenient, so hours past midnight roll into the next day: a last sync
			// at 22:00 with state 6 gives 04:00 the next day.
			nextSync.setHours(lastSync.getHours() + user.state);
			// The button is enabled only once the next-sync time has passed. For example, after a
			// sync at 10:00 with state 6 it stays disabled until after 16:00.
			view.setTimestamp(new DateTime(user.timestamp, TimeZone.getDefault()), nextSync.compareTo(new Date()) < 0);
		}
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			String first;
			if(showingLocal) {
				first = "Show All Groups";
			} else {
				first = "Refresh";
			}
			String selection;
			if(view.selectedOnly) {
				selection = "Show All";
			} else if(view.selectedCount == 0) {
				selection = null;
			} else {
				selection = "Show Selected";
			}
			String connectivity;
			if(AppState.offline) {
				connectivity = "Work online";
			} else {
				connectivity = "Work offline";
			}
			// Joining with commas and then splitting builds the list with or without the middle
			// entry. Local, two selected and online gives Show All Groups, Show Selected,
			// Settings, Work offline, Logout. With nothing selected only four entries remain, so
			// every entry after the first moves up one place.
			String[] options = (selection != null ? first + "," + selection + ",Settings," + connectivity + ",Logout" : first + ",Settings," + connectivity + ",Logout")
					.split(",");
			AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
			builder.setTitle(view.context.getString(R.string.menu_title));
			// The listener gets the same options array, whose length varies as shown above.
			builder.setItems(options, new OptionsDialogListener(view, options, 5));
			builder.create().show();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A negative result means to only refresh the list.
		if(resultCode >= 0) {
			// requestCode is read as a position in visibleItems, the list the adapter shows.
			DelegatingEndpoint entry = (DelegatingEndpoint)visibleItems.get(requestCode);
			// Zero clears the selection, and a positive code becomes a final Checkpoint holding
			// that value; for example, 3 gives Checkpoint(true, 3).
			entry.timeoutPolicy = (resultCode == 0 ? null : new Checkpoint(true, resultCode));
			adapter.notifyDataSetChanged();
		} else {
			loadGroups(1, true);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.groups_menu, menu);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		// Mirrors the Menu-key dialog: only one of Refresh and Show online is visible at a time.
		if(showingLocal) {
			menu.findItem(R.id.refresh).setVisible(false);
			menu.findItem(R.id.show_online).setVisible(true);
		} else {
			menu.findItem(R.id.refresh).setVisible(true);
			menu.findItem(R.id.show_online).setVisible(false);
		}
		if(view.selectedOnly) {
			menu.findItem(R.id.selected_only).setEnabled(true);
			menu.findItem(R.id.selected_only).setTitle("Show All");
			menu.findItem(R.id.selected_only).setIcon(R.drawable.ic_menu_allfriends);
		} else {
			// Show Selected stays disabled while nothing is checked.
			menu.findItem(R.id.selected_only).setEnabled(view.selectedCount != 0);
			menu.findItem(R.id.selected_only).setTitle("Show Selected");
			menu.findItem(R.id.selected_only).setIcon(R.drawable.ic_menu_mark);
		}
		
		// should be true if changes are made to the menu.
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		ListView list = view.listView;
		switch(item.getItemId())
		{
			case R.id.show_online: {
				list.setSelection(0);
				SelectGroupsActivity activity = (SelectGroupsActivity) view.activity;
				activity.showingLocal = false;
				// Switching to online restarts at page 1 through the background task.
				activity.loadGroups(1, false);
				break;
			}
			case R.id.selected_only: {
				((SelectGroupsActivity) view.activity).setShowSelectedOnly(!view.selectedOnly);
				break;
			}
			case R.id.refresh: {
				list.setSelection(0);
				((SelectGroupsActivity) view.activity).loadGroups(1, true);
				break;
			}
			case R.id.settings: {
				Context activity = (SelectGroupsActivity) view.activity;
				activity.startActivity(new Intent(activity, UserSettingsActivity.class));
				break;
			}
		}

		return false;	// Pass through to super.
	}
	
	public final void onGroupsLoaded(PagedResult groups) {
		// A null result leaves the current list untouched.
		if(groups == null) return;
		
		// Pair each loaded group with its current selection for this message.
		Session connection = SWNApplication.session;
		Vector groupItems = groups.items;
		Trace.enter(MessageService.class.getName(), "getSelectableGroups", "Session", connection);
		BackgroundTask.check();
		Vector selectable = new Vector();
		// Keys of this table are Long group ids mapped to Checkpoint selections; the boolean flag
		// here and below is passed as it stands.
		Hashtable selections = SelectionManager.getSelectedGroups((String) connection.binder, messageId, false);
		for(int i = 0; i < groupItems.size(); i++) {
			Endpoint group = (Endpoint) groupItems.elementAt(i);
			Checkpoint selection = null;
			// Each group scans every stored selection, so the work grows with groups times
			// selections. A match compares the Long's int value with the group id.
			for(Enumeration e = selections.keys(); e.hasMoreElements();) {
				Long id = (Long) e.nextElement();
				if(id.intValue() != group.getId()) continue;
				selection = (Checkpoint) selections.get(id);
				// A selection that is not final takes the group's current retry count as its
				// position.
				if(!selection.final_) selection.position = group.getRetryCount();
				break;
			}
			DelegatingEndpoint entry = new DelegatingEndpoint();
			entry.endpoint = group;
			entry.timeoutPolicy = selection;
			selectable.addElement(entry);
		}
		ReportUtils.report("getSelectableGroups", MessageService.class);
		// From here groups.items holds DelegatingEndpoint wrappers, not raw endpoints.
		groups.items = selectable;
		
		// Create a new list of items or append to the current list
		// depending on if this is the first page of results or not.
		if(groups.paging.pageNumber == 1) {
			
			// If a search found nothing, tell the user
			// and keep the current list.
			if(searchQuery != null && groups.items.size() == 0) {
				Toast.makeText(context, R.string.empty_search, Toast.LENGTH_SHORT).show();
				searchQuery = null;
				view.dismissProgress();
				return;
			}
			
			// Clear the list before throwing a new set of items in there.
			visibleItems.clear();
			allItems.clear();
		}
		
		// Determine if we need to load more groups.
		if(groups.isLastPage()) {
			view.dismissProgress();
			for(Iterator e = groups.items.iterator(); e.hasNext();) {
				DelegatingEndpoint g = (DelegatingEndpoint) e.next();
				visibleItems.add(g);
				allItems.add(g);
			}
			
			adapter.notifyDataSetChanged();
			loading = false;
		} else {
			
			// Append items to list, then load another page (a local one arrives at once).
			for(Iterator e = groups.items.iterator(); e.hasNext();) {
				DelegatingEndpoint g = (DelegatingEndpoint)e.next();
				visibleItems.add(g);
				allItems.add(g);
			}
			
			adapter.notifyDataSetChanged();
			loading = false;
			// For local loads this recursion merges the next page before this call reaches the
			// lines below; online loads start another background task.
			loadGroups(++pageNumber, false);
		}
		
		// The "show all" button is only shown while showing online groups.
		view.findViewById(R.id.show_all_button).setVisibility(!showingLocal ? View.GONE : View.VISIBLE);
		// Replaces the running total kept by onItemChecked with the count SelectionManager
		// reports.
		selectedCount = SelectionManager.getSelectedGroups((String) SWNApplication.session.binder, messageId, true).size();
		view.selectedCount = selectedCount;
	}
	
	public final void onItemChecked(long itemIndex, boolean checked, boolean confirmed) {
		int index = (int)itemIndex;
		// itemIndex is a position in visibleItems.
		DelegatingEndpoint item = (DelegatingEndpoint)visibleItems.get(index);
		
		// If we must confirm this selection before
		// changing it, then show the user a dialog.
		if(item.timeoutPolicy != null && item.timeoutPolicy.final_ && !confirmed) {
			String message = getResources().getString(R.string.uncheck_request);
			AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
			builder.setMessage(message);
			// The Ok listener receives the index and the requested state.
			builder.setPositiveButton("Ok", new SelectGroupsConfirmListener(view, index, checked));
			builder.setNegativeButton("Cancel", new DialogDismissListener(7));
			builder.show();
			
		} else {
			Endpoint group = item.endpoint;
			if (checked == true) {
				selectedCount++;
				// Checking stores the group for this message and marks the item with a non-final
				// Checkpoint(false, 0).
				SelectionManager.addGroup(group.getId(), (String) SWNApplication.session.binder, messageId);
				item.timeoutPolicy = new Checkpoint(false, 0L);
			} else {
				selectedCount--;
				// Unchecking deletes the group's entry for this message through the message
				// service and clears the item's selection.
				store.deleteGroupMessage(SWNApplication.session, messageId, group.getId());
				item.timeoutPolicy = null;
			}
			view.selectedCount = selectedCount;
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the back key's down event is intercepted, and returning true stops the default back
		// handling.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			// The search field is cleared and the toast cancelled before the prompt appears,
			// whatever the answer.
			view.searchEdit.setText("");
			view.toast.cancel();
			AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
			builder.setMessage(R.string.cancel_prompt);
			builder.setTitle(view.context.getString(R.string.app_title));
			builder.setPositiveButton("Yes", new DialogActionListener(view, 7));
			builder.setNegativeButton("No", new DialogDismissListener(8));
			builder.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		if (Intent.ACTION_SEARCH.equals(intent.getAction()))
		{
			// The query is read only by the local branch of loadGroups.
			searchQuery = intent.getStringExtra(SearchManager.QUERY);
			pageNumber = 1;
			loadGroups(1, false);
		}
	}
	
	public final void loadGroups(int page, boolean refresh) {
		// Set before either branch, so the ++pageNumber in onGroupsLoaded continues from here.
		pageNumber = page;
		PageInfo paging = new PageInfo(page, 20);
		
		if(showingLocal) {
			PagedResult groups = null;
			Exception error = null;
			
			// Include the user's search query, if any.
			String query = searchQuery;
			
			try
			{
				// An empty id list is passed as null.
				Vector ids = (selectedIds.size() == 0 ? null : selectedIds);
				groups = groupsRepository.getLocalGroups(query, ids, paging, SWNApplication.session);
			} catch (Exception e)
			{
				error = e;
			}
			
			// If there was an error or no results,
			// then fall back to loading all groups.
			if(groups == null || groups.items.size() == 0 || error != null) {
				// The fallback repeats the same page online. For example, an empty local page 2
				// requests online page 2, and the items already kept from local page 1 stay in the
				// list.
				showingLocal = false;
				loadGroups(page, refresh);
			} else {
				onGroupsLoaded(groups);
			}
			// Shows the show-all button while local results are displayed and hides it after a
			// fallback.
			view.findViewById(R.id.show_all_button).setVisibility(!showingLocal ? View.GONE : View.VISIBLE);
			return;
		}
		
		// Only page 1 shows the progress message; later pages load without one.
		if(page == 1) view.showProgress(getResources().getString(R.string.loading_groups));
		BackgroundExecutor.newThread(new ActivityDataTask(this, paging, 10)).start();
	}

	public final void setShowSelectedOnly(boolean onlySelected)
	{
		view.selectedOnly = onlySelected;
		// Either way the list reloads from page 1 through the online path.
		showingLocal = false;

		// If we're only showing selected groups,
		// then we need to fill the selected ids vector
		// from the selection table.
		if (onlySelected)
		{
			// Each key of the selection table, a Long group id, is appended to selectedIds.
			Hashtable data = SelectionManager.getSelectedGroups((String) SWNApplication.session.binder, messageId, false);
			for (Enumeration e = data.keys(); e.hasMoreElements();)
			{
				Long id = (Long)e.nextElement();
				selectedIds.addElement(id);
			}
		} else
		{
			selectedIds.removeAllElements();
		}

		loadGroups(1, false);
	}
}
