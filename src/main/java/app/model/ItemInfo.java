/*
 * Read-only contract for an item that exposes a label, a value and a timestamp.
 */
package app.model;

/**
 * Information item.
 *
 */
public interface ItemInfo {
  
  String getLabel();
  
  long getTimestamp();
  
  String getValue();
}
