package app.model;

import java.util.Vector;

/**
 * Plain mutable holder; every field stays null or zero until assigned.
 */
public final class MessageRecord {
  public String subject;
  public String body;
  public SenderInfo sentAt;
  public Vector recipients;
  public RequestCallback callback;
  
  public Session status;
  
  public long timestamp;
  
  public Message sender;
}
