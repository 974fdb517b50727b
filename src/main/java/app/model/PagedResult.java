/*
 * One page of results together with its paging info and the overall total.
 */
package app.model;

import java.util.Vector;

/**
 * Paged result container. 
 * 
 */
public final class PagedResult {
  public PageInfo paging;
  public int totalCount;
  
  public Vector items;
  
  /**
   * For example, page 3 of size 20 holding 5 items is the last page only when totalCount is 45.
   */
  public final boolean isLastPage() {
    return ((paging.pageSize * (paging.pageNumber - 1)) + items.size() == totalCount);
  }
}
