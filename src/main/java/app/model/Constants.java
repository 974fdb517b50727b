package app.model;

/**
 * Fixed texts the app writes to its log.
 */
public final class Constants {

  /**
   * First value of the log line written after an IMS entity was saved; the entity's code follows.
   */
  public static final String ENTITY_SAVED = "IMS entity saved";
}
