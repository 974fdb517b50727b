package app.model;

/**
 * Information element which delegates its members to a managed instance.
 *
 */
public final class DelegatingInfo implements ItemInfo {
  /**
   * Only stored; the getters forward whether or not this is set.
   */
  public boolean enabled;
  /**
   * Must be set before any getter runs, or it throws NullPointerException.
   */
  public ItemInfo delegate;
  
  /**
   * @see ItemInfo#getLabel()
   */
  @Override
  public final String getLabel() {
    return delegate.getLabel();
  }
  
  /**
   * @see ItemInfo#getTimestamp()
   */
  @Override
  public final long getTimestamp() {
    return delegate.getTimestamp();
  }
  
  /**
   * @see ItemInfo#getValue()
   */
  @Override
  public final String getValue() {
    return delegate.getValue();
  }
}
