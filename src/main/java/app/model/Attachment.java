/*
 * Immutable attachment record; note that the constructor takes size before name, unlike the field
 * order.
 */
package app.model;

public final class Attachment {
  public final int kind;
  
  public final String name;
  public final long size;
  
  public Attachment(int kind, long size, String name) {
    this.kind = kind;
    this.name = name;
    this.size = size;
  }
}
