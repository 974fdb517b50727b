/*
 * Checked exception carrying an optional message, with one static int field shared by all
 * instances.
 */
package app.alert;

public final class MessageException
    extends Exception {
  public static int errorCount;

  public MessageException() {
    super();
  }

  public MessageException(final String message) {
    super(message);
  }
}
