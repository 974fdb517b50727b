/*
 * Records a transaction's start and end times, its channel and its request helper.
 */
package app.model;

import app.core.AppHelper;

/**
 * Transaction record.
 */

public final class Transaction {
  public long startTime;
  public long endTime;
  
  public ServiceType channel;
  public AppHelper request;
}
