package app.model;

import app.util.ContactInfo;

/**
 * Data holder which carries recipient information
 */

public final class ContactPointStatus {
  /**
   * Plain holder; contact and the string fields are set independently.
   */
  public ContactInfo contact;
  
  public String name;
  public String label;
  public String address;
}
