/*
 * Shows the comments on one item, identified by the ID and ALERT_ID intent extras, in pages of 20,
 * and lets the user add a comment. onCreate builds the view and adapter, then loads page 1 from
 * the cache or, on a miss, through a background ActivityDataTask. showComments closes the
 * progress, replaces the list on page 1 or appends to it otherwise, and shows the adapter footer
 * while more pages remain. addComment builds a comment from the current user name and the given
 * text and posts it through a background ActivityTask.
 */
package com.obmerex.mobile.activities;

import android.os.Bundle;

import com.obmerex.mobile.R;

import cache.CacheHolder;
import app.state.AppState;
import app.data.AccountInfo;
import app.data.Group;
import app.messaging.ImsConnection;
import app.model.PageInfo;
import app.model.PagedResult;
import app.model.ResultCode;
import app.sync.ActivityDataTask;
import app.sync.ActivityTask;
import app.sync.CommentListAdapter;
import app.ui.BaseDialogView;
import app.ui.IMSCommentsView;
import executor.BackgroundExecutor;

import java.util.Vector;

public class IMSCommentsActivity extends BaseActivity
{
  /**
   * Always 1; it is the page onCreate loads.
   */
  public final int startPage = 1;
  public IMSCommentsView screen;
  public CommentListAdapter adapter;
  public Group request;
  public Vector comments;
  public ImsConnection commentStore;

  @Override
  public final BaseDialogView getView()
  {
    return screen;
  }

  public final void addComment(String commentText)
  {
    AccountInfo comment = new AccountInfo();
    comment.label = AppState.getUserName();
    comment.path = commentText;
    CharSequence loadingText = getText(R.string.adding_comments);
    this.screen.showProgress(loadingText);
    BackgroundExecutor.newThread(new ActivityTask(this, comment, 1)).start();
  }

  public final void showComments(PagedResult pr)
  {
    this.screen.dismissProgress();
    if (pr != null)
    {
      if (pr.paging.pageNumber == 1)
      {
        this.comments.clear();
      }
      this.comments.addAll(pr.items);
      boolean lastPage = pr.isLastPage();
      // The footer stays on until a page reports that it is the last.
      this.adapter.hasFooter = !lastPage;
      this.adapter.notifyDataSetChanged();
    }
  }

  public final void loadComments(int pageNum, boolean force)
  {
    PageInfo paging = new PageInfo(pageNum, 20);
    PagedResult pr;
    if (!force)
    {
      // The key holds COMMENTS and this item's code, so each item's comments are cached
      // separately, and force drops every page under that key.
      Object[] cacheKey = {ResultCode.COMMENTS, request.code};
      pr = (PagedResult) CacheHolder.get(CacheHolder.pageKey(cacheKey, paging));
    }
    else
    {
      Object[] cacheKey = {ResultCode.COMMENTS, request.code};
      CacheHolder.invalidate(cacheKey);
      pr = null;
    }
    if (pr == null)
    {
      CharSequence loadingText = getText(R.string.loading_comments);
      this.screen.showProgress(loadingText);
      BackgroundExecutor.newThread(new ActivityDataTask(this, paging, 5)).start();
      return;
    }
    showComments(pr);
  }

  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setTitle(R.string.comments);
    this.screen = new IMSCommentsView(this);
    this.screen.commentsActivity = this;
    this.comments = new Vector();
    this.adapter = new CommentListAdapter(this, 0);
    this.screen.commentList.setAdapter(this.adapter);
    setContentView(this.screen);
    commentStore = services.createImsCall();

    // request must be set before loadComments runs, because its cache key reads request.code.
    request = new Group();
    request.code = getIntent().getStringExtra("ID");
    request.key = getIntent().getStringExtra("ALERT_ID");
    loadComments(startPage, false);
  }
}
