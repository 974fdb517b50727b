package app.model;

/**
 * Delivery status enumeration
 */

public final class DeliveryStatus {
  public final String value;
  
  /**
   * A new instance with a listed value equals the matching constant.
   */
  public DeliveryStatus(String value) {
    this.value = value;
  }
  
  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object o) {
    // Equality and hash both use value, so instances work as Hashtable keys, as StatusCounter uses
    // them.
    if (o instanceof DeliveryStatus)
      return (((DeliveryStatus) o).value.equals(value));
    
    return false;
  }
  
  /**
   * @see Object#hashCode()
   */
  @Override
  public final int hashCode() {
    return value.hashCode();
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    return value;
  }
  
  /**
   * Message was delivered
   */
  public static final DeliveryStatus DELIVERED = new DeliveryStatus("Delivered");
  
  /**
   * Delivery is being retried
   */
  public static final DeliveryStatus RETRYING = new DeliveryStatus("Retrying");
  
  /**
   * The message was not delivered
   */
  public static final DeliveryStatus FAILED = new DeliveryStatus("Failed");
  
  /**
   * Delivery is pending
   */
  public static final DeliveryStatus PENDING = new DeliveryStatus("Pending");
}
