/*
 * Base message model holding id, subject, text, send time, contact time and duration.
 */
package app.model;

import app.util.DateTime;
import java.time.LocalDateTime;

/**
 * Message model.
 */
public class Message {
  public String id;
  
  public String subject;
  public String text;
  
  public LocalDateTime sentAt;
  
  public DateTime contact;
  
  public long duration;
  
  /**
   * Starts subject and text as empty strings; every other field stays null or zero.
   */
  public Message() {
    text = "";
    subject = "";
  }
  
  // Leaves subject and text unset.
  public Message(int ignored) {
  }
}
