/*
 * Represents a service channel as a string with value-based equals and eleven shared constants.
 * normalize keeps five voice, email and mobile kinds and folds any other type into TEXT.
 */
package app.model;

/**
 * Service type enumeration
 */

public final class ServiceType {
  public final String value;
  
  public ServiceType(String type) {
    value = type;
  }
  
  /**
   * Returns the argument itself for Voice, ExpressVoice, Email, MobileVoice and MobileMessenger.
   * Every other value, including SMS, PIN, IM, ExpressMessenger, EMPTY and null, becomes TEXT,
   * since equals on null is false.
   */
  public static ServiceType normalize(ServiceType type) {
    // For example, normalize(new ServiceType("Email")) returns that new instance rather than
    // EMAIL, though the two are equal.
    if (VOICE.equals(type))
      return type;
    
    if (EXPRESS_VOICE.equals(type))
      return type;
    
    if (EMAIL.equals(type))
      return type;
    
    if (MOBILE_VOICE.equals(type))
      return type;
    
    if (MOBILE_MESSENGER.equals(type))
      return type;
    
    return TEXT;
  }
  
  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object o) {
    // Compares only the string value, case-sensitively.
    if (o instanceof ServiceType)
      return (((ServiceType) o).value.equals(value));
    
    return false;
  }
  
  /** SMS channel */
  public static final ServiceType SMS = new ServiceType("SMS");
  
  /** PIN channel */
  public static final ServiceType PIN = new ServiceType("PIN");
  
  /** Email channel */
  public static final ServiceType EMAIL = new ServiceType("Email");
  
  /** Voice channel */
  public static final ServiceType VOICE = new ServiceType("Voice");
  
  /** Text channel */
  public static final ServiceType TEXT = new ServiceType("Text");
  
  /** Instant messenger channel */
  public static final ServiceType IM = new ServiceType("IM");
  
  /** Express voice channel */
  public static final ServiceType EXPRESS_VOICE = new ServiceType("ExpressVoice");
  
  /** Express messenger channel */
  public static final ServiceType EXPRESS_MESSENGER = new ServiceType("ExpressMessenger");
  
  /** Empty channel */
  public static final ServiceType EMPTY = new ServiceType("");
  
  /** Mobile voice channel */
  public static final ServiceType MOBILE_VOICE = new ServiceType("MobileVoice");
  
  /** Mobile messenger channel */
  public static final ServiceType MOBILE_MESSENGER = new ServiceType("MobileMessenger");
}
