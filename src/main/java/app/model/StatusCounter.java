/*
 * Per-delivery-status counts for a single service type.
 */
package app.model;

import java.util.Hashtable;

/**
 * Status counter
 */

public final class StatusCounter {
  public Hashtable counts;
  public ServiceType type;

  public final long getCount(DeliveryStatus status) {
    // A status with no entry counts as 0; any value that is present must be a Long.
    if (counts.get(status) == null)
      return 0;
    
    return (((Long) counts.get(status)).intValue());
  }
}
