/*
 * Mutable holder for one user's username, password and a remember flag.
 */
package app.model;

public final class Account {
  public String username;
  public String password;
  
  public boolean remember;
}
