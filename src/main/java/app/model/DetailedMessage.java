/*
 * Extends Message with contact details, state, tags, attachments, parts and sender; calling
 * super(0) leaves subject and text null.
 */
package app.model;

import java.util.Vector;

public final class DetailedMessage extends Message {
  public ContactDetails details;
  public MessageState source;
  public Vector tags;
  
  public Vector attachments;
  public Attachment[] parts;
  
  public SenderInfo sender;
  
  public DetailedMessage() {
    super(0);
  }
}
