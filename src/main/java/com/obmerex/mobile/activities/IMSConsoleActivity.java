/*
 * Drives the IMS console screen: a list of items grouped into sections, a breadcrumb bar of parent
 * items, and menus to search, sort, refresh, open details or start a new task. loadItems takes a
 * page from CacheHolder or starts a background ActivityDataTask, and either way the page reaches
 * showResults, which merges it into the view's SectionedAdapter. Console screens stack one per
 * breadcrumb level, and popCrumbsTo and onResume share the static finishDepth so that going back
 * several levels closes one screen per resume. The static sortKey and ascending are shared by
 * every console screen and are copied into the view before each load.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import java.util.Vector;

import app.adapters.SectionedAdapter;
import app.state.AppState;
import cache.CacheHolder;
import executor.BackgroundExecutor;
import app.data.Account;
import app.data.Contact;
import app.data.Group;
import app.dialog.OptionsDialogListener;
import app.messaging.ImsConnection;
import app.messaging.MessageService;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.Session;
import app.model.ResultCode;
import app.sync.ActivityDataTask;
import app.ui.ActionClickListener;
import app.ui.BaseDialogView;
import app.ui.ClickDispatcher;
import app.ui.IMSConsoleView;
import app.ui.ItemListAdapter;

public class IMSConsoleActivity 
	extends BaseActivity
{
	public IMSConsoleView view;
	public ImsConnection manager;
	/**
	 * Groups for the levels above this screen, oldest first; the last one is the parent whose
	 * items are listed and whose key scopes the cache in loadItems. A search screen appends
	 * searchFilter as the last element.
	 */
	public Vector breadcrumbs;
	/**
	 * Set only when the screen was opened with a FILTER or TAG_NAMES extra; it then marks this
	 * screen as showing search results.
	 */
	public Group searchFilter;
	public String action;
	/**
	 * Static, so a sort choice made on one console screen carries over to every other one;
	 * "LastModified" and "weight" are the two values the code switches between.
	 */
	public static String sortKey = "LastModified";	
	public static boolean ascending = true;	
	
	// Number of console screens still to be closed when they resume
	public static int finishDepth;
	public int resumeCount = 0;
	/**
	 * Set when a launched screen returns RESULT_CANCELED, so that the next onResume bypasses the
	 * cache; it is cleared once that load starts.
	 */
	public boolean reloadOnResume = false;

	@Override
    public final BaseDialogView getView()
    {
        return view;
    }
	
	/**
	 * Passes the group's code, name and type to the details screen under request code 0, plus its
	 * priority name, id and color when it has an account; the details screen rebuilds its item
	 * from these extras.
	 */
	public final void openDetails(Group contact)
	{
		Intent intent = new Intent(this, IMSDetailsActivity.class);
		intent.putExtra("ID", contact.code);
		intent.putExtra("NAME", contact.coverUrl);
		intent.putExtra("TYPE", contact.groupId);
		
		if (contact.account != null)
		{
			intent.putExtra("PRIORITY_NAME", contact.account.login);
			intent.putExtra("PRIORITY_ID", contact.account.accountId);
			intent.putExtra("PRIORITY_COLOR", contact.account.token);
		}
		
		startActivityForResult(intent, 0);
	}

	public final Group getLastCrumb()
	{
		Group parent = null;
		if (breadcrumbs != null && breadcrumbs.size() != 0)
			parent = ((Group)breadcrumbs.elementAt(breadcrumbs.size() - 1));

		return parent;
	}
	
	/**
	 * Cuts the trail back to the crumb whose code matches contact and closes this screen;
	 * finishDepth counts the further screens that must close as they resume. With crumbs [A, B, C]
	 * and contact A, C and B are removed and finishDepth goes -1, 0, 1, so after this screen
	 * finishes one more closes in onResume. A null contact means home: with three crumbs
	 * finishDepth becomes 2 and the trail is emptied.
	 */
	public final void popCrumbsTo(Group contact)
	{
		finishDepth = -1;
		
		if (contact != null)
		{
			for (int i = breadcrumbs.size(); i > 0; i--)
			{
				if (((Group)breadcrumbs.elementAt(i - 1)).code.equals(contact.code))
					break;
				
				breadcrumbs.remove(i - 1);
				finishDepth++;
			}
		}
		else
		{
			finishDepth = breadcrumbs.size() - 1;
			breadcrumbs.removeAllElements();
		}
		
		finish();
	}
	
	/**
	 * When the current parent is an incident, a fresh message id is registered with a group
	 * session whose context links a new group to the incident's code and name, and that id goes to
	 * the new-task screen as MESSAGE_ID; otherwise MESSAGE_ID is null.
	 */
	public final void startNewTask()
	{
		Group crumb = null;
		String mid = null;
		
		if (breadcrumbs.size() > 0)
		{
			crumb = (Group)breadcrumbs.lastElement();
			if (crumb != null && crumb.groupId.equals("MobileIncident"))
			{
				mid = AppState.newId();
				MessageService service = services.createAlertCall();
				Session conn = new Session(0);
				Group g = new Group();
				g.code = AppState.newId();
				g.subtitle = crumb.code;
				g.region = crumb.coverUrl;
				
				conn.context = g;
				
				service.setGroupSession(SWNApplication.session, mid, conn);
			}
		}

		Intent intent = new Intent(this, IMSNewTaskActivity.class)
			.setAction("com.obmerex.mobile.intent.action.IMS_NEW_TASK")
			.putExtra("MESSAGE_ID", mid);
		
		startActivity(intent);
	}
	
    /**
     * Renders one page, whether it came from the cache or from the background task.
     */
    public final void showResults(PagedResult result)
	{
		view.dismissProgress();
		
		// An empty first page of a search shows the notification panel in place of the list.
		if (searchFilter != null && result.paging.pageNumber == 1 && 
			result.items.size() == 0)
		{
			view.listView.setVisibility(View.GONE);
			View nv = view.findViewById(R.id.notification);
			nv.setVisibility(View.VISIBLE);
		}
		else
		{
			IMSConsoleView v = view;
			v.currentPage = result.paging.pageNumber;
			Vector items = result.items;
			
			// Page 1 or a first load starts a fresh adapter, so a reload or a sort change drops
			// the sections built from earlier pages.
			if (v.adapter == null || v.currentPage == 1)
			{
				v.adapter = new SectionedAdapter(v.context, v.sortField);
				((ListView)v.findViewById(R.id.list)).setAdapter(v.adapter);
			}
			
			// Leading items that belong to the last section already shown are appended to it
			int lastMerged = -1;
			if (v.adapter.sections.size() != 0 && items.size() != 0)
			{
				// For example, if the page's items have keys X, X, Y and X is already a section,
				// the two X items are appended to it, lastMerged ends at 1, and the loop below
				// starts a new section at Y.
				Object mergeKey = v.getSectionKey((Group)items.get(0));
				// Priority sections are stored under the priority's name.
				Object sectionName = mergeKey instanceof Account ? ((Account)mergeKey).login : mergeKey;
				if (v.adapter.sections.containsKey(sectionName))
				{
					ItemListAdapter section = (ItemListAdapter)v.adapter.sections.get(sectionName);
					lastMerged = 0;
					for (int i = 0; i < items.size(); i++)
					{
						Group g = (Group)items.get(i);
						if (!mergeKey.equals(v.getSectionKey(g)))
							break;
						
						section.items.add(g);
						lastMerged = i;
					}
				}
			}
			
			ItemListAdapter section = null;
			Object sectionKey = null;
			// Groups the remaining items into runs: under date sorting a run ends when the section
			// key changes, under priority sorting when the priority's login differs, and each
			// finished run is added as a section under its key.
			for (int i = lastMerged + 1; i < items.size(); i++)
			{
				Group g = (Group)items.get(i);
				if (sectionKey == null
					|| v.sortField.equals("LastModified") && !v.getSectionKey(g).equals(sectionKey)
					|| v.sortField.equals("weight") && !((Account)sectionKey).login.equals(((Account)v.getSectionKey(g)).login))
				{
					if (section != null)
						v.adapter.addSection(sectionKey, section);
					
					sectionKey = v.getSectionKey(g);
					section = new ItemListAdapter(v.context);
				}
				
				section.items.add(g);
			}
			
			// Adds the last run, which the loop leaves pending.
			if (section != null)
				v.adapter.addSection(sectionKey, section);
			
			// The footer is shown only while more pages exist and this page brought items.
			v.adapter.showFooter = !result.isLastPage() && items.size() != 0;
			v.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Copies the shared sort settings into the view, then fetches a page of 20 under the last
	 * crumb. Without refresh, a cached page is shown at once. With refresh, the cached console
	 * pages for this parent are invalidated, so the result stays null and a background
	 * ActivityDataTask fetches the page while a progress dialog shows.
	 */
	public final void loadItems(int page, boolean refresh)
	{
		view.sortField = sortKey;
		view.ascending = ascending;
        PageInfo pageInfo = new PageInfo(page, 20);
		PagedResult result = null;
		
		if (!refresh)
		{
			Object key = CacheHolder.imsConsoleKey(getLastCrumb(), pageInfo, ascending, sortKey);
			result = (PagedResult) CacheHolder.get(key);
		}
		else
		{
			Object key = getLastCrumb();
			if (key == null)
				key = new Object[] { ResultCode.IMS_CONSOLE };
			else
				key = new Object[] { ResultCode.IMS_CONSOLE, key };
			
			CacheHolder.invalidate(key);
		}
		
		if (result == null)
		{
			view.showProgress(getResources().getString(R.string.retrieving_data) + "...");
			BackgroundExecutor.newThread(new ActivityDataTask(this, pageInfo, 6)).start();
		}
		else
		{
			showResults(result);
		}
	}

	/**
	 * Sends the current filter and search types, along with the tag ids and names as parallel
	 * arrays, to the search screen.
	 */
	public final void openSearch()
	{
		Group g = searchFilter;
		
		Intent intent = new Intent(this, IMSSearchActivity.class);
		
		if (g != null)
		{
			intent.putExtra("FILTER", g.tag);
			intent.putExtra("SEARCH_TYPES", g.groupId);
			
			if (g.members != null)
			{
				String[] ids = new String[g.members.size()];
				String[] names = new String[g.members.size()];
				
				for (int i = 0; i < g.members.size(); i++)
				{
					ids[i] = g.getMember(i).id;
					names[i] = g.getMember(i).displayName;
				}
				
				intent.putExtra("TAG_IDS", ids);
				intent.putExtra("TAG_NAMES", names);
			}
		}
		
		startActivity(intent);
		// A search results screen closes behind the new search, so results screens do not stack.
		if (searchFilter != null)
			finish();
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		
		// A RESULT_OK for request code 3 is passed straight back to the screen below, and this one
		// closes.
		if (resultCode == RESULT_OK && requestCode == 3)
		{
			setResult(resultCode, result);
			finish();
			return;
		}
		
		// A cancelled result, such as the one the details screen gives after closing its item,
		// makes the next onResume reload past the cache.
		if (resultCode == RESULT_CANCELED)
		{
			resumeCount = 0;
			reloadOnResume = true;
		}
	}
	
	@Override
	public final boolean onContextItemSelected(MenuItem item)
	{
		IMSConsoleView view = this.view;
		
		// The context menu's only entry opens details for the long-pressed row.
		int index = ((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
		Group contact = (Group)view.listView.getItemAtPosition(index);
		view.host.openDetails(contact);
		return true;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.ims_console);
		
		Intent intent = getIntent();
		action = intent.getAction();
		
		breadcrumbs = new Vector();
		searchFilter = null;
		
		// Parallel arrays describe the breadcrumb trail handed over by the screen that opened this
		// one; index i of each array gives one crumb's code, name and type.
		String[] ids = intent.getStringArrayExtra("IDS_ARRAY");
		String[] names = intent.getStringArrayExtra("NAMES_ARRAY");
		String[] types = intent.getStringArrayExtra("TYPES_ARRAY");

		if (ids != null && names != null)
		{
			for (int i = 0; i < ids.length; i++)
			{
				Group g = new Group();
				g.code = ids[i];
				g.coverUrl = names[i];
				g.groupId = types[i];
				breadcrumbs.add(g);
			}
		}

		// Either extra makes this a search results screen; the filter becomes a crumb with an
		// empty code, named "Search Results".
		if (intent.getStringExtra("FILTER") != null ||
			intent.getStringArrayExtra("TAG_NAMES") != null)
		{
			Vector members = new Vector();
			searchFilter = new Group();
			searchFilter.code = "";
			searchFilter.coverUrl = "Search Results";
			searchFilter.tag = intent.getStringExtra("FILTER");
			searchFilter.groupId = intent.getStringExtra("SEARCH_TYPES");
			String[] tagIds = intent.getStringArrayExtra("TAG_IDS");
			String[] tagNames = intent.getStringArrayExtra("TAG_NAMES");
			
			if (tagIds != null && tagNames != null)
			{
				for (int i = 0; i < tagIds.length; i++)
				{
					Contact cd = new Contact();
					cd.id = tagIds[i];
					cd.displayName = tagNames[i];
					members.add(cd);
				}
			}
			
			searchFilter.members = members;
			breadcrumbs.add(searchFilter);
		}
		
		view = new IMSConsoleView(context);
		view.host = this;
		registerForContextMenu(view.listView);
		
		IMSConsoleView v = view;
		LinearLayout crumbs = (LinearLayout)v.findViewById(R.id.bread_crumbs);
		crumbs.removeAllViews();
		
		// Home is clickable only when there are crumbs to leave. Within the trail, every crumb but
		// the last (the current level) gets a click listener, and a separator follows each entry.
		boolean hasCrumbs = breadcrumbs != null && breadcrumbs.size() > 0;
		View home = v.createCrumb(v.context.getResources().getString(R.string.home), hasCrumbs);
		if (hasCrumbs)
			home.setOnClickListener(new ClickDispatcher(v, 1));
		crumbs.addView(home);
		
		TextView separator = new TextView(v.context);
		separator.setPadding(0, 5, 0, 5);
		separator.setText("\u00bb");
		crumbs.addView(separator);
		
		for (int i = 0; breadcrumbs != null && i < breadcrumbs.size(); i++)
		{
			Group crumb = (Group)breadcrumbs.get(i);
			boolean last = i == breadcrumbs.size() - 1;
			View crumbView = v.createCrumb(crumb.coverUrl, !last);
			if (!last)
				crumbView.setOnClickListener(new ActionClickListener(v, crumb, 1));
			crumbs.addView(crumbView);
			
			TextView next = new TextView(v.context);
			next.setPadding(0, 5, 0, 5);
			next.setText("\u00bb");
			crumbs.addView(next);
		}
		
		view.sortField = sortKey;
		view.ascending = ascending;
		setContentView(view);
		
		manager = services.createImsCall();
		
		// Default result for the opener; onActivityResult overrides it when it passes a code-3
		// result back.
		setResult(RESULT_CANCELED);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.add("Details");
		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ims_console_menu, menu);
		return true;
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
	    // The hardware menu key shows a dialog version of the options menu. "Details..." appears
	    // only when a row is selected, and the order and sort entries are named after the current
	    // state, e.g. "Sort by priority" while the list is sorted by modified date.
	    if (keyCode == KeyEvent.KEYCODE_MENU)
	    {
	    	IMSConsoleView v = view;
	    	StringBuffer options = new StringBuffer();
	    	if (v.selectedItem != null)
	    		options.append("Details...,");
	    	
	    	options.append("Search,");
	    	
	    	if (v.ascending)
	    		options.append("Ascending order,");
	    	else
	    		options.append("Descending order,");
	    	
	    	if (v.sortField.equals("LastModified"))
	    		options.append("Sort by priority,");
	    	else
	    		options.append("Sort by modified,");
	    	
	    	String[] items = options.append("Refresh,New task,Settings").toString().split(",");
	    	AlertDialog.Builder builder = new AlertDialog.Builder(v.context);
	    	builder.setTitle(v.context.getString(R.string.menu_title));
	    	builder.setItems(items, new OptionsDialogListener(v, items, 3));
	    	builder.create().show();
	        return true;
	    }

	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		IMSConsoleView v = view;
		int itemId = item.getItemId();
		
		if (itemId == R.id.details)
		{
			if (v.selectedItem != null)
				v.host.openDetails(v.selectedItem);
		}
		else if (itemId == R.id.settings)
		{
			v.host.startActivity(new Intent(v.host, UserSettingsActivity.class));
		}
		else if (itemId == R.id.order)
		{
			// Flips the shared order and reloads page 1; loadItems copies the new value into the
			// view.
			ascending = !v.ascending;
			v.host.loadItems(1, false);
		}
		else if (itemId == R.id.sort)
		{
			// Switches between the two sort keys and reloads page 1 under the new one.
			if (v.sortField.equals("LastModified"))
			{
				sortKey = "weight";
				v.host.loadItems(1, false);
			}
			else
			{
				sortKey = "LastModified";
				v.host.loadItems(1, false);
			}
		}
		else if (itemId == R.id.refresh)
			v.host.loadItems(1, true);
		else if (itemId == R.id.new_task)
			v.host.startNewTask();
		else if (itemId == R.id.search)
			v.host.openSearch();
		
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		IMSConsoleView v = view;
		// Menu titles follow the view's current state, so they switch after each reload.
		menu.findItem(R.id.details).setVisible(v.selectedItem != null);
		menu.findItem(R.id.order).setTitle(v.ascending ? R.string.ascending : R.string.descending);
		menu.findItem(R.id.sort).setTitle(v.sortField.equals("LastModified") ? R.string.sort_priority : R.string.sort_modified);
		return true;
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();
		
		// Part of a multi-level back navigation started by popCrumbsTo: each resumed screen uses
		// up one unit and closes, until finishDepth reaches 0.
		if (finishDepth > 0)
		{
			finishDepth--;
			finish();
			return;
		}
		
		boolean active = false;
		
		if (resumeCount != 0)
			if (view.ascending != ascending ||
				!view.sortField.equals(sortKey))
				active = true;
		
		resumeCount = 1;
		// Loads page 1 from the cache unless a cancelled result asked for a fresh load; the flag
		// is then cleared so later resumes use the cache again.
		loadItems(1, reloadOnResume);
		reloadOnResume = false;
	}
}
