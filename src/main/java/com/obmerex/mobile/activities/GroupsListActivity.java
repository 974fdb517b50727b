/*
 * Shows a list of groups in pages of 20, loaded either from the local store or fetched online,
 * with search, sync prompts and an options dialog. onResume starts the first load. loadPage tries
 * the cache, then either starts an ActivityDataTask on a background thread or reads the local
 * store, and hands each page to showResults. showResults appends the page to groups and
 * loadedGroups and asks for the next page until the last one arrives. The mode flag showingLocal,
 * the search query and the page counter are shared by these calls and by the key, menu and search
 * handlers.
 */
package com.obmerex.mobile.activities;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obmerex.mobile.R;
import com.obmerex.mobile.SWNApplication;

import cache.CacheHolder;
import app.state.AppState;
import app.data.SendRecord;
import app.dialog.OptionsDialogListener;
import app.messaging.GroupRepository;
import app.messaging.UserSettingsStore;
import app.model.Endpoint;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.sync.ActivityDataTask;
import app.sync.ActivityListAdapter;
import app.ui.ActionClickListener;
import app.ui.BaseDialogView;
import app.ui.GroupsListView;
import app.ui.SearchTextWatcher;
import executor.BackgroundExecutor;
import app.util.DateTime;

import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Paged list of groups. With showingLocal true, pages come from the local store. Otherwise they are
 * fetched online on a background thread. The screen starts in local mode.
 */
public class GroupsListActivity extends BaseActivity
{
  public static final int DEFAULT_PAGE = 0;
  public ActivityListAdapter adapter;
  public UserSettingsStore syncManager;
  public GroupRepository groupStore;
  public GroupsListView screen;
  /**
   * Read from the JUST_LOGGED_IN extra. While it is true, a finished load runs checkSyncStatus,
   * which clears it.
   */
  public boolean justLoggedIn = false;
  /**
   * Null when no search is active. It is part of the cache key and the local query, and it is
   * cleared by back or by a search that finds nothing.
   */
  public String searchQuery = null;
  public Vector groups;
  public Vector matchedGroups;
  /**
   * The last page asked for. 0 means nothing has been loaded yet, so onResume starts at page 1;
   * showResults advances it after each page that is not the last.
   */
  public int page = 0;
  public boolean loading = false;
  public int queryLength = 0;
  public boolean showingLocal;
  /**
   * Filled alongside groups and cleared with it when page 1 arrives; a search shows a part of it
   * in groups.
   */
  public Vector loadedGroups;
  /**
   * Gates both prompts in checkSyncStatus; while it is false, no sync prompt is shown.
   */
  public boolean syncRequired;

  /**
   * Builds the launch intent, storing the two flags as the JUST_LOGGED_IN and MAIN_SCREEN extras
   * that onCreate reads back.
   */
  public static Intent createIntent(Context ctx, boolean loggedInFlag, boolean mainFlag)
  {
    Intent intent;
    intent = new Intent(ctx, GroupsListActivity.class);
    intent = intent.putExtra("JUST_LOGGED_IN", loggedInFlag);
    intent = intent.putExtra("MAIN_SCREEN", mainFlag);
    return intent;
  }

  @Override
  public final BaseDialogView getView()
  {
    return screen;
  }

  /**
   * Null results are ignored; page 1 replaces the list and any other page appends to it. Example
   * with pages of 20, 20 and 5 where page 3 reports it is the last: page 1 clears the list, adds
   * 20 and asks for page 2. Page 2 adds 20 and asks for page 3. Page 3 adds 5 and closes the
   * progress, leaving 45 groups.
   */
  public final void showResults(PagedResult pageResult)
  {
    if (pageResult == null)
    {
      return;
    }

    if (pageResult.paging.pageNumber == 1)
    {
      // An empty first page of a search shows a toast, closes the progress and drops the query, so
      // the previous list stays on screen.
      if ((this.searchQuery != null) && (pageResult.items.size() == 0))
      {
        Toast.makeText(this, R.string.empty_search, Toast.LENGTH_SHORT).show();
        this.searchQuery = null;
        this.screen.dismissProgress();
        return;
      }
      // Both lists restart together on page 1, so each load rebuilds them from scratch.
      this.groups.clear();
      this.loadedGroups.clear();
    }

    // Only the last page closes the progress shown when page 1 was requested online; earlier pages
    // leave it open while the remaining pages load.
    if (pageResult.isLastPage())
    {
      this.screen.dismissProgress();
      Vector loaded = pageResult.items;
      Iterator it = loaded.iterator();
      while (it.hasNext())
      {
        Endpoint ep = (Endpoint) it.next();
        this.groups.add(ep);
        this.loadedGroups.add(ep);
      }
      this.adapter.notifyDataSetChanged();
      this.loading = false;
    }
    else
    {
      // More pages remain: request the next one
      this.page += 1;
      Vector loaded = pageResult.items;
      Iterator it = loaded.iterator();
      while (it.hasNext())
      {
        Endpoint ep = (Endpoint) it.next();
        this.groups.add(ep);
        this.loadedGroups.add(ep);
      }
      this.adapter.notifyDataSetChanged();
      this.loading = false;
      // Every page except the last requests the next one, so a single load walks through all
      // pages. It is asked for after this page is added, as a local page arrives at once.
      loadPage(this.page, false);
    }
    this.loading = false;
    if (this.justLoggedIn)
    {
      checkSyncStatus();
    }
    View showAll = this.screen.findViewById(R.id.show_all_button);
    boolean flag = this.showingLocal;
    // The show-all button appears only in local mode.
    int visibility = flag ? View.VISIBLE : View.GONE;
    showAll.setVisibility(visibility);
  }

  /**
   * force skips the cache read and drops every cached entry under the GROUPS key, and offline mode
   * ignores any cached result as well. When there is no result, online mode starts a background
   * fetch, showing progress only for page 1. Local mode instead reads the store and falls back to
   * online when the store is empty or the read fails.
   */
  public final void loadPage(int pageNum, boolean force)
  {
    this.page = pageNum;
    // Pages hold 20 groups; the same PageInfo serves as part of the cache key and as the request.
    PageInfo paging = new PageInfo(pageNum, 20);
    PagedResult result;
    if (!force)
    {
      // The key combines mode, query and paging, so local pages, online pages and each search are
      // cached separately.
      result = (PagedResult) CacheHolder.get(CacheHolder.groupsKey(this.showingLocal, this.searchQuery, paging));
    }
    else
    {
      Object[] cacheKey = {ResultCode.GROUPS};
      CacheHolder.invalidate(cacheKey);
      result = null;
    }
    // When offline, cached pages are not used: local mode always rereads the store, and online
    // mode stops just below.
    boolean offline = AppState.offline;
    if (offline)
    {
      result = null;
    }

    if (result == null)
    {
      if (!this.showingLocal)
      {
        // Online mode while offline loads nothing and leaves the current list as it is.
        if (offline)
        {
          return;
        }
        if (pageNum == 1)
        {
          this.screen.showProgress(getResources().getString(R.string.loading_groups));
        }
        // The fetch runs on its own thread, so this call returns without showing anything.
        BackgroundExecutor.newThread(new ActivityDataTask(this, paging, 4)).start();
        return;
      }
      Exception error = null;
      try
      {
        result = this.groupStore.getLocalGroups(this.searchQuery, null, paging, SWNApplication.session);
      }
      catch (Exception e)
      {
        error = e;
      }

      if (result == null || result.items.size() == 0 || error != null)
      {
        // Nothing stored locally: fall back to the online list
        this.showingLocal = false;
        // showingLocal is now false, so this call takes the online branch and recurses only once.
        // Offline, it returns at once and leaves the list empty.
        loadPage(pageNum, force);
      }
      else
      {
        // Only non-empty local pages reach the cache.
        CacheHolder.put(CacheHolder.groupsKey(this.showingLocal, this.searchQuery, paging), result);
        showResults(result);
      }
      // After a fallback to online, this hides the show-all button at once, before any online page
      // arrives.
      View showAll = this.screen.findViewById(R.id.show_all_button);
      boolean flag = this.showingLocal;
      int visibility = flag ? View.VISIBLE : View.GONE;
      showAll.setVisibility(visibility);
      // checkSyncStatus clears justLoggedIn, so the sync prompt is shown at most once per login.
      // After falling back to the online list it waits for showResults, which runs once the task
      // has set syncRequired.
      if (this.justLoggedIn && this.showingLocal)
      {
        checkSyncStatus();
      }
    }
    else
    {
      showResults(result);
    }
  }

  /**
   * The validity window is the last sync time plus status.state hours. A sync at 09:00 with state
   * 24 expires at 09:00 the next day, because setHours rolls past 23 into the next day. Local
   * groups are counted by reading a one-item first page, so localCount is 0 or 1, and a failed
   * read leaves it at 0. With syncRequired set, sync_required is shown when there was never a sync
   * or nothing is stored locally; otherwise sync_expired is shown once the window has passed.
   */
  public final void checkSyncStatus()
  {
    SendRecord status = this.syncManager.loadUserSettings(SWNApplication.session);
    Date last = new Date(status.timestamp);
    Date expiry = (Date) last.clone();
    expiry.setHours(last.getHours() + status.state);
    int localCount = 0;
    try
    {
      PageInfo paging = new PageInfo(1, 1);
      PagedResult pageResult = this.groupStore.getLocalGroups(null, null, paging, SWNApplication.session);
      Vector items = pageResult.items;
      localCount = items.size();
    }
    catch (Exception ignored)
    {
    }

    this.justLoggedIn = false;
    if (((status.timestamp <= 0L) && this.syncRequired) || ((localCount == 0) && this.syncRequired))
    {
      String msg = getResources().getString(R.string.sync_required);
      this.screen.showConfirm(msg);
    }
    else
    {
      Date now = new Date();
      int cmp = expiry.compareTo(now);
      if ((cmp < 0) && this.syncRequired)
      {
        String msg = getResources().getString(R.string.sync_expired);
        this.screen.showConfirm(msg);
      }
    }
  }

  /**
   * Whenever another activity returns, whatever the request or result, page 1 is reloaded with the
   * cached group pages dropped.
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    loadPage(1, true);
  }

  /**
   * Leaving this screen with back always switches the app back to online mode.
   */
  @Override
  public final void onBackPressed()
  {
    super.onBackPressed();
    AppState.offline = false;
  }

  /**
   * The lists are created before the view and adapter that use them. Nothing is loaded here,
   * because page is still 0 and onResume starts the first load.
   */
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle("Groups");
    this.groups = new Vector();
    this.matchedGroups = new Vector();
    this.loadedGroups = new Vector();

    Context context = this;
    GroupsListView view = new GroupsListView(context);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT));
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (inflater != null)
    {
      inflater.inflate(R.layout.groups_list, view);
    }
    ListView list = (ListView) view.findViewById(R.id.groups_list);
    view.groupsList = list;
    list.setOnItemClickListener(view);
    list.setOnItemSelectedListener(view);
    ((ImageButton) view.findViewById(R.id.sync_button)).setOnClickListener(view);
    view.lastSyncView = (TextView) view.findViewById(R.id.sync_date_label);
    EditText search = view.searchInput = (EditText) view.findViewById(R.id.edt_searchbar);
    view.toast = Toast.makeText(context, "No Groups Found", Toast.LENGTH_SHORT);
    search.addTextChangedListener(new SearchTextWatcher(view, 2));
    view.findViewById(R.id.show_all_button).setOnClickListener(new ActionClickListener(view, context, 0));
    this.screen = view;

    this.adapter = new ActivityListAdapter(this, 2);
    this.screen.groupsList.setAdapter(this.adapter);
    this.screen.activity = this;
    setContentView(this.screen);
    this.showingLocal = true;
    this.justLoggedIn = getIntent().getBooleanExtra("JUST_LOGGED_IN", false);
    getIntent().getBooleanExtra("MAIN_SCREEN", false);
    groupStore = services.createRecipientCall();
    syncManager = services.createSettingsCall();
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.groups_menu, menu);
    return true;
  }

  /**
   * Any other key, including back when no search is active, empties the search box and cancels the
   * no-groups toast before the default handling runs.
   */
  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean refresh = false;
    // While a search is active, back clears it and reloads page 1 instead of leaving.
    if ((this.searchQuery != null) && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        && (event.getAction() == KeyEvent.ACTION_DOWN))
    {
      this.searchQuery = null;
      this.page = 1;
      loadPage(1, refresh);
      return true;
    }
    this.screen.searchInput.setText("");
    this.screen.toast.cancel();
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // This dialog is shown instead of the options menu, and its first entry depends on the mode.
    if (keyCode == KeyEvent.KEYCODE_MENU)
    {
      BaseDialogView screen = this.screen;
      boolean showingLocal = this.showingLocal;
      // The listener receives the same array as the dialog items. The first label changes with the
      // mode and the third with the offline flag.
      CharSequence[] options = {showingLocal ? "Show All Groups" : "Refresh", "Settings",
          AppState.offline ? "Work online" : "Work offline", "Logout"};
      AlertDialog.Builder builder = new AlertDialog.Builder(screen.context);
      builder.setTitle(screen.context.getString(R.string.menu_title));
      builder.setItems(options, new OptionsDialogListener(screen, options, 2));
      builder.create().show();
      return true;
    }
    else
    {
      return super.onKeyUp(keyCode, event);
    }
  }

  /**
   * A search intent sets the query and reloads from page 1, reusing any cached page for that
   * query; other intents change nothing here.
   */
  @Override
  public final void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    String action = intent.getAction();
    if (Intent.ACTION_SEARCH.equals(action))
    {
      String search = intent.getStringExtra(SearchManager.QUERY);
      this.searchQuery = search;
      this.page = 1;
      loadPage(1, false);
    }
  }

  /**
   * Show online and refresh both scroll to the top and load page 1. Show online switches to online
   * mode and keeps the cache, while refresh drops the cached group pages. When offline, both only
   * show the work-offline message. Work offline sets the global flag and closes this screen;
   * logout clears the flag and opens the login screen. The method returns false in every case.
   */
  @Override
  public final boolean onOptionsItemSelected(MenuItem item)
  {
    GroupsListView screen = this.screen;
    int id = item.getItemId();
    ListView list = screen.groupsList;
    GroupsListActivity activity;

    if (id == R.id.show_online)
    {
      boolean flag = AppState.offline;
      if (flag)
      {
        Context ctx = screen.context;
        Resources resources = ctx.getResources();
        int messageId = R.string.work_offline_message;
        String message = resources.getString(messageId);
        screen.showConfirm(message);
      }
      else
      {
        list.setSelection(0);
        activity = screen.activity;
        activity.showingLocal = false;
        activity.loadPage(1, false);
      }
    }
    else if (id == R.id.refresh)
    {
      boolean flag = AppState.offline;
      if (flag)
      {
        Context ctx = screen.context;
        Resources resources = ctx.getResources();
        int messageId = R.string.work_offline_message;
        String message = resources.getString(messageId);
        screen.showConfirm(message);
      }
      else
      {
        list.setSelection(0);
        activity = screen.activity;
        activity.loadPage(1, true);
      }
    }
    else if (id == R.id.settings)
    {
      Context ctx = screen.activity;
      Intent intent = new Intent(ctx, UserSettingsActivity.class);
      ctx.startActivity(intent);
    }
    else if (id == R.id.work_online)
    {
      Context ctx = screen.context;
      Resources resources = ctx.getResources();
      int messageId = R.string.online_message;
      String message = resources.getString(messageId);
      screen.showConfirm(message);
    }
    else if (id == R.id.work_offline)
    {
      AppState.offline = true;
      screen.activity.finish();
    }
    else if (id == R.id.logout)
    {
      AppState.offline = false;
      activity = screen.activity;
      Intent intent = LoginViewActivity.newIntent(activity);
      activity.startActivity(intent);
      activity.finish();
    }
    return false;
  }

  /**
   * updated is always true, so each pair shows exactly one item. Show online appears in local mode
   * and refresh in online mode; work online appears when offline and work offline otherwise.
   * selected_only is always hidden.
   */
  @Override
  public final boolean onPrepareOptionsMenu(Menu menu)
  {
    boolean showingLocal = this.showingLocal;
    boolean updated = true;
    int refreshId = R.id.refresh;
    if (showingLocal == true)
    {
      MenuItem refresh = menu.findItem(refreshId).setVisible(!updated);
      MenuItem showOnline = menu.findItem(R.id.show_online).setVisible(updated);
    }
    else
    {
      MenuItem refresh = menu.findItem(refreshId).setVisible(updated);
      MenuItem showOnline = menu.findItem(R.id.show_online).setVisible(!updated);
    }

    MenuItem selectedOnly = menu.findItem(R.id.selected_only).setVisible(!updated);
    boolean offline = AppState.offline;
    if (offline == true)
    {
      MenuItem workOffline = menu.findItem(R.id.work_offline).setVisible(!updated);
      MenuItem workOnline = menu.findItem(R.id.work_online).setVisible(updated);
    }
    else
    {
      MenuItem workOffline = menu.findItem(R.id.work_offline).setVisible(updated);
      MenuItem workOnline = menu.findItem(R.id.work_online).setVisible(!updated);
    }
    return true;
  }

  /**
   * Page 1 is loaded only on the first resume, while page is still 0, so later resumes keep the
   * loaded list. When online, the screen also shows the last sync time and whether that time plus
   * state hours has passed. A negative timestamp shows no date and counts as expired, while a
   * timestamp of 0 still shows a date.
   */
  @Override
  public final void onResume()
  {
    super.onResume();
    int page = this.page;
    if (page == 0)
    {
      int nextPage = this.page = page + 1;
      loadPage(nextPage, false);
    }
    boolean offline = AppState.offline;
    if (!offline)
    {
      SendRecord status = this.syncManager.loadUserSettings(SWNApplication.session);
      if (status.timestamp >= 0L)
      {
        Date last = new Date(status.timestamp);
        Date expiry = (Date) last.clone();
        expiry.setHours(last.getHours() + status.state);
        DateTime lastSync = new DateTime(status.timestamp, TimeZone.getDefault());
        this.screen.showLastSync(lastSync, expiry.compareTo(new Date()) < 0);
      }
      else
      {
        this.screen.showLastSync(null, true);
      }
    }
  }

}
