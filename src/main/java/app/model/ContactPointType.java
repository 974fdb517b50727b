/*
 * Represents a contact point kind as a string value with value-based equals and hashCode, and maps
 * wire names back to six shared constants. fromName and the constants use the same strings, so
 * fromName(t.toString()) returns the matching constant for each of the six.
 */
package app.model;

/**
 * Type of contact point
 */

public final class ContactPointType {
  public final String value;
  
  public ContactPointType(String value) {
    this.value = value;
  }
  
  /**
   * Matches case-sensitively against the six constant names, so "smscontactpoint" or any unknown
   * name yields null. A null argument throws NullPointerException from equals.
   */
  public static ContactPointType fromName(String value) {
    if (value.equals("SMSContactPoint"))
      return SMS;
    
    if (value.equals("BlackBerryContactPoint"))
      return BLACKBERRY;
    
    if (value.equals("EmailContactPoint"))
      return EMAIL;
    
    if (value.equals("VoiceContactPoint"))
      return VOICE;
    
    if (value.equals("TextMessageContactPoint"))
      return TEXT_MESSAGE;
    
    if (value.equals("IMContactPoint"))
      return IM;
    
    return null;
  }
  
  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public final boolean equals(Object o) {
    // Compares only value, so new ContactPointType("IMContactPoint") equals IM and has the same
    // hashCode.
    if (o instanceof ContactPointType)
      return (((ContactPointType) o).value.equals(value));
    
    return false;
  }
  
  /**
   * @see java.lang.Object#hashCode()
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
  
  /** SMS contact type */
  public static final ContactPointType SMS = new ContactPointType("SMSContactPoint");
  
  /** BlackBerry contact type */
  public static final ContactPointType BLACKBERRY = new ContactPointType(
    "BlackBerryContactPoint");
  
  /** Email contact type */
  public static final ContactPointType EMAIL = new ContactPointType("EmailContactPoint");
  
  /** Voice contact type */
  public static final ContactPointType VOICE = new ContactPointType("VoiceContactPoint");
  
  /** Text message contact type */
  public static final ContactPointType TEXT_MESSAGE = new ContactPointType(
    "TextMessageContactPoint");
  
  /** IM contact type */
  public static final ContactPointType IM = new ContactPointType("IMContactPoint");
}
