/*
 * Shows a paged list of scenarios, twenty per page. The first page loads on the first resume, and
 * the options menu or the Menu-key dialog reloads it from page 1. loadScenarios first tries
 * CacheHolder for the requested page. On a miss, or when refresh invalidates the scenario cache,
 * it shows a progress message or the adapter's footer spinner and starts a background
 * ActivityDataTask. A cached page goes straight to showResults, which replaces or extends items,
 * switches between the list and the empty notification, and records the page number that onResume
 * checks.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import cache.CacheHolder;
import app.cell.LoadingCell;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.messaging.MessageService;
import app.sync.ActivityDataTask;
import app.sync.DialogActionListener;
import app.sync.StatisticsAdapter;
import app.ui.BaseDialogView;
import app.ui.ScenarioListView;
import executor.BackgroundExecutor;

import java.util.Iterator;
import java.util.Vector;

public class ScenariosActivity extends BaseActivity
{
	public MessageService store;
	public ScenarioListView view;
	public StatisticsAdapter adapter;
	/**
	 * Number of the last page shown by showResults. It stays 0 until a non-empty first page is
	 * shown, so every onResume before then starts another load of page 1.
	 */
	public int pageNumber = 0;
	/**
	 * Scenarios from every page shown so far, in arrival order; cleared when a page 1 result
	 * arrives.
	 */
	public Vector items;
	public String searchQuery;

	@Override
	public final BaseDialogView getView() {
		return view;
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.scenarios));
		view = new ScenarioListView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(inflater != null) inflater.inflate(R.layout.scenario_view, view);
		ListView list = (ListView) view.findViewById(R.id.list);
		view.list = list;
		list.setOnItemClickListener(view);
		list.setOnItemSelectedListener(view);
		view.activity = this;
		setContentView(view);
		store = services.createAlertCall();
		items = new Vector();
		adapter = new StatisticsAdapter(this, 1);
		view.list.setAdapter(adapter);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// With pageNumber still 0 this always asks for page 1, and it uses the cache when that
		// page is there.
		if(pageNumber == 0) loadScenarios(pageNumber + 1, false);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.scenarios_menu, menu);
		return true;
	}
	
	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item reloads the list from the first page.
		item.getItemId();
		// Scrolls back to the top before page 1 replaces the list.
		view.list.setSelection(0);
		view.activity.loadScenarios(1, true);
		// Returning false lets the platform continue its normal handling of the item.
		return false;
	}
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			CharSequence[] options = {"Refresh"};
			AlertDialog.Builder builder = new AlertDialog.Builder(view.context);
			builder.setTitle(view.context.getString(R.string.menu_title));
			// The single Refresh entry is handled by DialogActionListener, given the view and code
			// 6.
			builder.setItems(options, new DialogActionListener(view, 6));
			builder.create().show();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	public final void loadScenarios(int page, boolean refresh) {
		// The same PageInfo builds the cache key and goes to the background task, so both refer to
		// the same page of twenty.
		PageInfo paging = new PageInfo(page, 20);
		PagedResult scenarios = null;
		// With refresh the lookup is skipped and the cache is invalidated for the scenarios key,
		// so scenarios stays null and a fetch always follows.
		if(!refresh) scenarios = (PagedResult)CacheHolder.get(CacheHolder.pageKey(new Object[] {ResultCode.SCENARIOS}, paging));
		else CacheHolder.invalidate(new Object[] {ResultCode.SCENARIOS});
		if(scenarios == null) {
			// Page 1 shows a progress message; later pages only turn on the footer cell's loading
			// indicator, when the adapter has a footer.
			if(page == 1) view.showProgress(getResources().getString(R.string.loading_scenarios));
			else {
				LoadingCell footer = adapter.footerView;
				if(footer != null) footer.setLoadingVisible(true);
			}
			BackgroundExecutor.newThread(new ActivityDataTask(this, paging, 9)).start();
		} else showResults(scenarios);
	}

	public final void showResults(PagedResult scenarios) {
		// Dismissed even for cache hits, where no progress was shown.
		view.dismissProgress();
		
		// Create a new list of items or append to the current list
		// depending on if this is the first page of results or not.
		if(scenarios.paging.pageNumber == 1) {
			items.clear();
			
			// If there are no scenarios to display, hide the list
			// and show the notification instead.
			if(scenarios.items.size() == 0) {
				view.list.setVisibility(View.GONE);
				view.findViewById(R.id.notification).setVisibility(View.VISIBLE);
				return;
			}
			// A first page with scenarios shows the list again in place of the notification.
			view.list.setVisibility(View.VISIBLE);
			view.findViewById(R.id.notification).setVisibility(View.GONE);
		}
		
		for(Iterator e = scenarios.items.iterator(); e.hasNext();) {
			items.add(e.next());
		}
		
		// The footer stays only while more pages remain; for example, page 3 of 3 removes it.
		adapter.hasFooter = !scenarios.isLastPage();
		adapter.notifyDataSetChanged();
		
		// Set last, so the empty-first-page return above leaves it unchanged.
		this.pageNumber = scenarios.paging.pageNumber;
	}
	
}
