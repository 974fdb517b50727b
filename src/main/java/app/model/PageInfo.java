package app.model;

/**
 * Paging information model: a page number and a page size.
 */
public final class PageInfo {
  /**
   * No range check; zero or negative values are stored as given.
   */
  public final int pageNumber;
  public final int pageSize;
  
  /**
   * Constructs a new instance of <code>PageInfo</code>.
   * @param pageNumber the page number
   * @param pageSize the page size
   */
  public PageInfo(int pageNumber, int pageSize) {
    this.pageNumber = pageNumber;
    this.pageSize = pageSize;
  }
  
  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object obj) {
    if (this == obj)
      return true;
    
    if (obj == null)
      return false;
    
    // Exact class check, so only PageInfo instances can be equal.
    if (PageInfo.class != obj.getClass())
      return false;
    
    PageInfo other = (PageInfo) obj;
    
    if (pageNumber != other.pageNumber)
      return false;
    
    return pageSize == other.pageSize;
  }
  
  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public final int hashCode() {
    // Example: page 2, size 20 gives 31 * (31 + 2) + 20 = 1043.
    int r = 31 + pageNumber;
    return 31 * r + pageSize;
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    return "{ pageNumber = " + pageNumber + "; pageSize = " + pageSize + "; }";
  }
}
