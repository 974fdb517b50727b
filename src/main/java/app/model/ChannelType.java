package app.model;

/**
 * Channel types (i.e Email/SMS/Voice...)
 */

public final class ChannelType {
  public final String value;
  
  public ChannelType(String type) {
    value = type;
  }
  
  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object o) {
    // Case-sensitive value equality: new ChannelType("email") does not equal EMAIL.
    if (o instanceof ChannelType)
      return (((ChannelType) o).value.equals(value));
    
    return false;
  }
  
  /**
   * @see Object#hashCode()
   */
  @Override
  public final int hashCode() {
    // Matches equals, so equal channels hash alike in hash collections.
    return value.hashCode();
  }
  
  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    return value;
  }
  
  /** Email channel */
  public static final ChannelType EMAIL = new ChannelType("Email");
  
  /** Voice channel */
  public static final ChannelType VOICE = new ChannelType("Voice");
  
  /** SMS channel */
  public static final ChannelType SMS = new ChannelType("SMS");
  
  /** Text channel */
  public static final ChannelType TEXT = new ChannelType("Text");
  
  /** PIN channel */
  public static final ChannelType PIN = new ChannelType("PIN");
  
  /** Instant messenger channel */
  public static final ChannelType IM = new ChannelType("IM");
}
