/*
 * Describes a conversation thread: id, timestamps, archive flag, title, participants and messages.
 */
package app.model;

import java.util.Vector;

/**
 * Thread information
 */

public final class ThreadInfo {
  public long threadId;
  public long lastActivity;
  public long createdAt;
  public long updatedAt;
  public boolean archived;
  
  public String title;
  public Vector participants;
  public Vector messages;
}
