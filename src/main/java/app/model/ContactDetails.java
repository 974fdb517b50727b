/*
 * Mutable contact record with name, address, three status flags and a last-updated time.
 */
package app.model;

/**
 * Contact details
 *
 */
public final class ContactDetails {
  public String name;
  public String address;
  
  public boolean verified;
  public boolean blocked;
  public boolean favorite;
  
  public long lastUpdated;
}
