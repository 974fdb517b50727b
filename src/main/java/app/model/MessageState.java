/*
 * Represents a message envelope state as a numeric code plus a label, with seven shared constants
 * and a lookup from label text to constant.
 */
package app.model;

/**
 * Envelope state.
 *
 */

public final class MessageState {
  public final int code;
  
  public final String label;
  
  public MessageState(int code, String label) {
    this.label = label;
    this.code = code;
  }
  
  /**
   * Exact, case-sensitive match on the constant labels, including the space in "Not Found".
   * Unknown text returns null, and a null label throws NullPointerException.
   */
  public static MessageState fromLabel(String label) {
    if (label.equals("Delivered"))
      return DELIVERED;
    
    if (label.equals("Processing"))
      return PROCESSING;
    
    if (label.equals("Failed"))
      return FAILED;
    
    if (label.equals("Finished"))
      return FINISHED;
    
    if (label.equals("Not Found"))
      return NOT_FOUND;
    
    if (label.equals("Queued"))
      return QUEUED;
    
    if (label.equals("Sending"))
      return SENDING;
    
    return null;
  }
  
  @Override
  public final boolean equals(Object o) {
    if (o instanceof MessageState) {
      MessageState state = (MessageState) o;
      
      // Labels compare ignoring case but the codes must match, so new MessageState(4, "FAILED")
      // equals FAILED while new MessageState(5, "Failed") does not.
      return ((state.label.equalsIgnoreCase(label)) && (state.code == code));
    }
    
    return false;
  }
  
  public final static MessageState DELIVERED = new MessageState(0x01, "Delivered");
  public final static MessageState PROCESSING = new MessageState(0x02, "Processing");
  public final static MessageState SENDING = new MessageState(0x03, "Sending");
  public final static MessageState FAILED = new MessageState(0x04, "Failed");
  public final static MessageState FINISHED = new MessageState(0x05, "Finished");
  public final static MessageState QUEUED = new MessageState(0x06, "Queued");
  public final static MessageState NOT_FOUND = new MessageState(0x07, "Not Found");
}
