/*
 * Groups a scenario's name, description, sender, recipients, features, message and request
 * callback under a numeric id.
 */
package app.model;

import java.util.Vector;

public final class Scenario {
  public String name;
  public String description;
  public SenderInfo sender;
  public Vector recipients;
  public RequestCallback callback;
  
  public Session features;
  
  public long id;
  
  public Message message;
}
