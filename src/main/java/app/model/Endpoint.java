/*
 * Contract for a delivery endpoint: identity and address getters, status, retry and connection
 * queries, plus a single visibility setter.
 */
package app.model;

import app.data.UserType;

  public interface Endpoint {
    public String getName();
    
    public UserType getDeliveryStatus();
    
    public String getAddress();
    
    public int getRetryCount();
    
    public long getId();
    
    public boolean isConnected();
    
    public boolean isActive();
    
    public void setVisible(boolean b);
  }
