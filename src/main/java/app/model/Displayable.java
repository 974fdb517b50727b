package app.model;

/**
 * Item with a name and a label.
 *
 */
 public interface Displayable {
  /**
   * Same getLabel signature as ItemInfo, so one method can satisfy both.
   */
  public String getName();
  public String getLabel();
}
