/*
 * Tracks query results, errors and flags; both constructors start active and dirty but not
 * loading, and leave both vectors null.
 */
package app.model;

import java.util.Vector;

/**
 * Maintains query state
 *
 */
public final class QueryState {
  public Vector results;
  public Vector errors;
  
  public boolean active;
  public boolean loading;
  public boolean dirty;
  
  public QueryState() {
    active = true;
    dirty = true;
  }
  
  public QueryState(int ignored) {
    this();
  }
}
