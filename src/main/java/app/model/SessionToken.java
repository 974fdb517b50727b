/*
 * Carries a session id and its hash; only type 0 prints the id, while other types use
 * Object.toString.
 */
package app.model;

public final class SessionToken {
  public String sessionId;
  public String sessionIdHash;
  
  public final int type;
  
  public SessionToken(int type) {
    this.type = type;
  }
  
  @Override
  public String toString() {
    switch (type) {
    case 0:
      return "{ SessionID = " + sessionId + "; }";
    }
    
    return super.toString();
  }
}
