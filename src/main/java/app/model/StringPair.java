/*
 * Mutable holder for two strings, with no behaviour of its own.
 */
package app.model;

public final class StringPair {
  public String first;
  public String second;
}
