package app.model;

import app.data.UserType;

/**
 * An endpoint proxy which delegates all requests to a managed instance.
 *
 */
public final class DelegatingEndpoint implements Endpoint {
  /**
   * Every method below forwards here, so this must be set first or calls throw
   * NullPointerException.
   */
  public Endpoint endpoint;
  /**
   * Only held; no method in this class reads it.
   */
  public Checkpoint timeoutPolicy;
  
  /**
   * @see Endpoint#getAddress()
   */
  @Override
  public final String getAddress() {
    return endpoint.getAddress();
  }
  
  /**
   * @see Endpoint#getDeliveryStatus()
   */
  @Override
  public final UserType getDeliveryStatus() {
    return endpoint.getDeliveryStatus();
  }
  
  /**
   * @see Endpoint#getId()
   */
  @Override
  public final long getId() {
    return endpoint.getId();
  }
  
  /**
   * @see Endpoint#getName()
   */
  @Override
  public final String getName() {
    return endpoint.getName();
  }
  
  /**
   * @see Endpoint#getRetryCount()
   */
  @Override
  public final int getRetryCount() {
    return endpoint.getRetryCount();
  }
  
  /**
   * @see Endpoint#isActive()
   */
  @Override
  public final boolean isActive() {
    return endpoint.isActive();
  }
  
  /**
   * @see Endpoint#isConnected()
   */
  @Override
  public final boolean isConnected() {
    return endpoint.isConnected();
  }
  
  /**
   * @see Endpoint#setVisible(boolean)
   */
  @Override
  public final void setVisible(boolean s) {
    endpoint.setVisible(s);
  }
}
