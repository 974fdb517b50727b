/*
 * Lists the get-word-back entries of one item, named by the ID and ALERT_ID extras, one page at a
 * time. loadPage takes a page from CacheHolder or starts an ActivityDataTask. appendResults adds
 * the page to the entries vector behind the CommentListAdapter. A refresh from the menu drops the
 * cached pages and starts again at page 1.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obmerex.mobile.R;

import cache.CacheHolder;
import executor.BackgroundExecutor;
import app.data.Group;
import app.messaging.ImsConnection;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.sync.ActivityDataTask;
import app.sync.CommentListAdapter;
import app.ui.BaseDialogView;
import app.ui.GWBListView;

import java.util.Vector;

public class IMSGWBActivity extends BaseActivity
{
	public GWBListView view;
	public Group item;
	/**
	 * Current page number; loadPage sets it to the page it asked for.
	 */
	public int page = 1;
	public Vector entries;
	public CommentListAdapter adapter;
	public ImsConnection manager;

	@Override
    public final BaseDialogView getView()
    {
        return view;
    }
	
	/**
	 * Page 1 replaces the entries and later pages are appended; the footer stays while more pages
	 * exist.
	 */
	public final void appendResults(PagedResult result)
	{
		view.dismissProgress();
		
		if (result.paging.pageNumber == 1)
			entries.clear();
	
		entries.addAll(result.items);
		adapter.hasFooter = !result.isLastPage();
		adapter.notifyDataSetChanged();
	}

	public final void loadPage(int page, boolean refresh)
	{
        // Pages hold 20 entries.
        // The page asked for becomes the current one, so the next page after a refresh is 2.
        this.page = page;
        PageInfo pageInfo = new PageInfo(page, 20);
		PagedResult result = null;
		
		if (!refresh)
		{
			// The cache key pairs the item's code with the page, and a refresh invalidates every
			// page under that code.
			Object key = CacheHolder.pageKey(new Object[] { ResultCode.IMS_GWB, item.code }, pageInfo);
			result = (PagedResult) CacheHolder.get(key);
		}
		else
			CacheHolder.invalidate(new Object[] { ResultCode.IMS_GWB, item.code });
		
		if (result == null)
		{
			view.showProgress(getText(R.string.retrieving_data).toString());
			BackgroundExecutor.newThread(new ActivityDataTask(this, pageInfo, 7)).start();
		}
		else
		{
			appendResults(result);
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(R.string.get_word_back);
		view = new GWBListView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null)
			inflater.inflate(R.layout.ims_locations, view);
		
		view.listView = (ListView)view.findViewById(R.id.list);
		view.listView.setOnItemSelectedListener(view);
		view.listView.setOnItemClickListener(view);
		view.activity = this;
		setContentView(view);
		
		manager = services.createImsCall();
		item = new Group();
		item.code = getIntent().getStringExtra("ID");
		item.key = getIntent().getStringExtra("ALERT_ID");
		// entries and adapter must exist before loadPage runs, since a cache hit calls
		// appendResults at once.
		entries = new Vector();
		adapter = new CommentListAdapter(this, 1);
		view.listView.setAdapter(adapter);
		loadPage(page, false);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.contact_points_statistics_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Refresh restarts from page 1 past the cache; the method returns false whichever item was
		// chosen.
		if (item.getItemId() == R.id.refresh)
			view.activity.loadPage(1, true);
		
		return false;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		return true;
	}
}
