/*
 * Shows and edits one IMS item. onCreate rebuilds the item from the console's extras, then either
 * shows cached details or loads them with a background ActivityTask. Owner and member choices come
 * back through onActivityResult, which patches item and redraws it. The save and close menu
 * entries push item back with SyncAndDetailsTask. The result left for the opener is RESULT_OK
 * unless the item is closed, which gives RESULT_CANCELED.
 */
package com.obmerex.mobile.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.obmerex.mobile.R;

import cache.CacheHolder;
import executor.BackgroundExecutor;
import app.data.Account;
import app.data.Contact;
import app.data.Creator;
import app.data.Group;
import app.messaging.ImsConnection;
import app.model.ResultCode;
import app.sync.ActivityTask;
import app.sync.SyncAndDetailsTask;
import app.ui.BaseDialogView;
import app.ui.IMSDetailsView;

import java.util.Vector;

public class IMSDetailsActivity 
	extends BaseActivity
{
	public IMSDetailsView view;
	public Group item;
	public ImsConnection manager;

	@Override
    public final BaseDialogView getView()
    {
        return view;
    }
	
	/**
	 * Replaces item with a copy of the loaded details, keeping the current priority and type where
	 * the loaded ones are null.
	 */
	public final void showItem(Group item)
	{
		view.dismissProgress();
		Group g = new Group();
		g.key = item.key;
		g.tag = item.tag;
		g.code = item.code;
		g.members = item.members;
		g.info = item.info;
		g.owner = item.owner;
		g.coverUrl = item.coverUrl;
		g.subtitle = item.subtitle;
		// Details the task form cached for an associated incident carry neither its priority nor
		// its type; this screen's own copy of them is kept then.
		g.account = item.account != null ? item.account : this.item.account;
		g.description = item.description;
		g.groupId = item.groupId != null ? item.groupId : this.item.groupId;
		this.item = g;
		view.showItem(g);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent result)
	{
		super.onActivityResult(requestCode, resultCode, result);
		
		// Request 1 sets the owner; when the reply lacks the id or the name, the owner is cleared
		// to null.
		if (requestCode == 1 && result != null)
		{
			String name = result.getStringExtra("NAME");
			String id = result.getStringExtra("ID");
			Creator creator = null;
			
			if (id != null && name != null)
			{
				creator = new Creator();
				creator.id = id;
				creator.displayName = name;
			}
			
			item.owner = creator;
		}
		
		// Request 2 replaces the members only on RESULT_OK; a reply without both arrays clears
		// them.
		if (requestCode == 2 && result != null && resultCode == RESULT_OK)
		{
			String[] ids = result.getStringArrayExtra("IDS");
			String[] names = result.getStringArrayExtra("NAMES");
			Vector members = new Vector();
			
			if (ids != null && names != null)
			{
				for (int i = 0; i < ids.length; i++)
				{
					Contact c = new Contact();
					c.id = ids[i];
					c.displayName = names[i];
					members.add(c);
				}
				
				item.members = members;
			}
			else
				item.members = null;
		}

		// The view is redrawn after every result, even one that changed nothing.
		view.showItem(item);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		view = new IMSDetailsView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null)
			inflater.inflate(R.layout.ims_details, view);

        view.findViewById(R.id.location_button).setOnClickListener(view);
        view.findViewById(R.id.tags_button).setOnClickListener(view);
        
		view.host = this;
		setContentView(view);

		manager = services.createImsCall();
		Intent intent = getIntent();
		item = new Group();
		item.code = intent.getExtras().getString("ID");
		item.coverUrl = intent.getExtras().getString("NAME");
		item.groupId = intent.getExtras().getString("TYPE");
		
		// The priority comes from the extras; without a name it shows the no-priority text, and
		// its id defaults to empty.
		Account account = new Account();
		String priorityName = intent.getExtras().getString("PRIORITY_NAME");
		String priorityColor = intent.getExtras().getString("PRIORITY_COLOR");
		
		if (priorityName != null)
			account.login = priorityName;
		else
			account.login = getText(R.string.no_priority).toString();
			
		account.token = priorityColor;
		account.accountId = intent.getExtras().getString("PRIORITY_ID", ""); 
			
		// Title prefix chosen by type; any other type leaves it empty.
		String title = "";
		
		if (item.groupId.equals("MobileEvent"))
			title = "Event";
		
		if (item.groupId.equals("MobileIncident"))
			title = "Incident";
		
		if (item.groupId.equals("MobileTask"))
			title = "Task";
		
		setTitle(title + " " + getText(R.string.ims_details));
		
		// Cached details for this code are shown at once; otherwise a progress dialog shows while
		// the background task loads them.
		Object key = new Object[] { ResultCode.IMS_DETAILS, item.code };
		item.account = account;
		Group g = (Group)CacheHolder.get(key);
		
		if (g == null)
		{
			view.showProgress(getText(R.string.loading_details));
			BackgroundExecutor.newThread(new ActivityTask(this, 2)).start();
		}
		else showItem(g);
		
		// The console treats RESULT_OK as no change; only closing the item switches this to
		// RESULT_CANCELED.
		setResult(RESULT_OK);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
        MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ims_details_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		IMSDetailsView v = view;
		int itemId = item.getItemId();
		
		if (itemId == R.id.gwb)
		{
			IMSDetailsActivity host = v.host;
			Group g = host.item;
			host.startActivity(new Intent(host, IMSGWBActivity.class).putExtra("ID", g.code).putExtra("ALERT_ID", g.key));
		}
		else if (itemId == R.id.comments)
		{
			IMSDetailsActivity host = v.host;
			Group g = host.item;
			host.startActivity(new Intent(host, IMSCommentsActivity.class).putExtra("ID", g.code).putExtra("ALERT_ID", g.key));
		}
		else if (itemId == R.id.save)
		{
			IMSDetailsActivity host = v.host;
			host.view.showProgress(host.getText(R.string.saving).toString());
			BackgroundExecutor.newThread(new SyncAndDetailsTask(host, 2)).start();
		}
		else if (itemId == R.id.close)
		{
			IMSDetailsActivity host = v.host;
			// Closing marks the description "Closed" and sets RESULT_CANCELED, so the console
			// reloads past its cache on return; the item is then saved as with the save entry.
			host.item.description = "Closed";
			host.setResult(RESULT_CANCELED);
			host.view.showProgress(host.getText(R.string.saving).toString());
			BackgroundExecutor.newThread(new SyncAndDetailsTask(host, 2)).start();
		}
		
		return true;
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu)
	{
		IMSDetailsView v = view;
		// Get-word-back and save are offered only for tasks.
		menu.findItem(R.id.gwb).setVisible(item.groupId.equals("MobileTask"));
		menu.findItem(R.id.save).setVisible(item.groupId.equals("MobileTask"));
		return true;
	}
}
