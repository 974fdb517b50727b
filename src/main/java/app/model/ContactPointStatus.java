package app.model;

import app.util.DateTime;

/**
 * Data holder which carries recipient information
 */

public final class ContactPointStatus {
  /**
   * Plain holder; contact and the string fields are set independently.
   */
  public DateTime contact;
  
  public String name;
  public String label;
  public String address;
}
